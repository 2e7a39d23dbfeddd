/*
 * A plain bean for one account binding, written to the database by AccountBindDao.
 */
package com.elnoren.email.bean;

/**
 * Which mail account a signed-in user has bound (an AccountBindTable row).
 */
public class AccountBind {

    private int uid;
    /**
     * Stored as is in the studyUid column.
     */
    private String studyUid;
    /**
     * The key AccountBindDao.save uses to find an existing binding to update.
     */
    private String loginName;
    /**
     * Stored in the isCurrent column; set it before save, because every save overwrites it.
     */
    private int current;

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public String getStudyUid() {
        return studyUid;
    }

    public void setStudyUid(String studyUid) {
        this.studyUid = studyUid;
    }

    public String getLoginName() {
        return loginName;
    }

    public void setLoginName(String loginName) {
        this.loginName = loginName;
    }

    public int getCurrent() {
        return current;
    }

    public void setCurrent(int current) {
        this.current = current;
    }
}
