/*
 * A plain bean for one queued retry, written by MailDao.saveFailedInfo field for field.
 */
package com.elnoren.email.bean;

/**
 * A server operation on a mail that failed and waits to be retried (a FailQueueTable row).
 * optType is a FailedOptionType; optParam1 and optParam2 hold the folders it acts on.
 */
public class FailedQueueInfo {

    /**
     * The account id, copied from Email.getUid by buildFailedQueueInfo.
     */
    private int uid;
    private int folderId;
    /**
     * The mail's Message-ID, taken from Email.getMessageId.
     */
    private String msgId;
    /**
     * The mail's server UID, taken from Email.getMsgUID.
     */
    private String msgUid;
    /**
     * Stored as isHasAttach, 1 or 0.
     */
    private boolean hasAttach;
    private int optType;
    /**
     * Stored as its own column. buildFailedQueueInfo leaves it at 0.
     */
    private int type;
    private String optParam1;
    private String optParam2;
    /**
     * The number of tries so far; it is 0 when the entry comes from buildFailedQueueInfo.
     */
    private int optCount;
    /**
     * Both times are stored as given; buildFailedQueueInfo leaves them at 0.
     */
    private long failTime;
    private long lastOptTime;

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public int getFolderId() {
        return folderId;
    }

    public void setFolderId(int folderId) {
        this.folderId = folderId;
    }

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public String getMsgUid() {
        return msgUid;
    }

    public void setMsgUid(String msgUid) {
        this.msgUid = msgUid;
    }

    public boolean isHasAttach() {
        return hasAttach;
    }

    public void setHasAttach(boolean hasAttach) {
        this.hasAttach = hasAttach;
    }

    public int getOptType() {
        return optType;
    }

    public void setOptType(int optType) {
        this.optType = optType;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getOptParam1() {
        return optParam1;
    }

    public void setOptParam1(String optParam1) {
        this.optParam1 = optParam1;
    }

    public String getOptParam2() {
        return optParam2;
    }

    public void setOptParam2(String optParam2) {
        this.optParam2 = optParam2;
    }

    public int getOptCount() {
        return optCount;
    }

    public void setOptCount(int optCount) {
        this.optCount = optCount;
    }

    public long getFailTime() {
        return failTime;
    }

    public void setFailTime(long failTime) {
        this.failTime = failTime;
    }

    public long getLastOptTime() {
        return lastOptTime;
    }

    public void setLastOptTime(long lastOptTime) {
        this.lastOptTime = lastOptTime;
    }
}
