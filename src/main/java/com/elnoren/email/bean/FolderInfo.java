package com.elnoren.email.bean;

/**
 * A stored folder of the account (a FolderTable row).
 */
public class FolderInfo {

    private int type;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
