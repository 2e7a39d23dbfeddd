/*
 * A mail attachment: a display name, the local file path that sending attaches and MailDao
 * records, a cid flag and an optional open stream.
 */
package com.elnoren.email.bean;

import java.io.InputStream;
import java.io.Serializable;

public class Attachment implements Serializable {

    private String fileName;
    /**
     * The file that EditEmailActivity.send reads when attaching, and that MailDao.saveAttachment
     * stores as localPath.
     */
    private String filePath;
    private boolean cid;
    /**
     * Transient, so it is left out whenever the attachment is serialized, for example inside an
     * Email put in an Intent extra.
     */
    private transient InputStream inputStream;

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public boolean isCid() {
        return cid;
    }

    public void setCid(boolean cid) {
        this.cid = cid;
    }

    public InputStream getInputStream() {
        return inputStream;
    }

    public void setInputStream(InputStream inputStream) {
        this.inputStream = inputStream;
    }
}
