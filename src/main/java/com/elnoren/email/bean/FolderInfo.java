package com.elnoren.email.bean;

/**
 * A stored folder of the account (a FolderTable row).
 */
public class FolderInfo {

    private String folderName;
    private int type;

    public String getFolderName() {
        return folderName;
    }

    public void setFolderName(String folderName) {
        this.folderName = folderName;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
