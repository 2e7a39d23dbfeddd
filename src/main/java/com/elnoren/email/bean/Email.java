/*
 * A serializable mail, passed between screens as an Intent extra. MailDao maps each field except
 * attachmentList to its own column.
 */
package com.elnoren.email.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One mail (a MailTable row) with its attachments.
 */
public class Email implements Serializable {

    /**
     * Local row id, assigned by the insert in MailDao.saveEmails; 0 until the mail is stored.
     */
    private int mailID;
    /**
     * The owning account's id, set by saveEmails from the current or last bound account.
     */
    private int uid;
    private int folderId;
    /**
     * Stored as isStar 1 or 0. EmailAdapter shows a star for it, and EmailDetailActivity toggles
     * it.
     */
    private boolean star;
    private String subject;
    /**
     * Stored as fromAdd; a reply is addressed to it.
     */
    private String from;
    /**
     * Stored as toAdd; a draft is reopened with it as its recipients.
     */
    private String to;
    private String cc;
    private String bcc;
    /**
     * The main body. It is HTML when html is true, and the edit screen uses it when textBody is
     * null.
     */
    private String body;
    /**
     * The plain text body, which the edit screen prefers when reopening a draft.
     */
    private String textBody;
    /**
     * The Message-ID, stored as msgId and used as the key for saved attachments and queued
     * failures.
     */
    private String messageId;
    /**
     * The server UID, kept as text. saveEmails uses it to skip mails already stored in a folder,
     * and getNewestUid reads it as a number.
     */
    private String msgUID;
    /**
     * Stored as isHasAttach. Both screens load attachments only when it is true.
     */
    private boolean hasAttach;
    /**
     * Stored as msgnum.
     */
    private int messageNum;
    /**
     * Decides whether the detail screen renders body with Html.fromHtml.
     */
    private boolean html;
    /**
     * Stored as dateTime; pages are sorted on it, newest first.
     */
    private long date;
    /**
     * Stored as isRead. Unread mails get a dot in the list and are counted by getUnreadCount.
     */
    private boolean read;
    /**
     * Stored in the action column, and read back as true only when that column is 1.
     */
    private boolean replysign;
    /**
     * Starts as an empty list so callers can add without a null check. MailDao neither stores nor
     * reads it.
     */
    private ArrayList<Attachment> attachmentList = new ArrayList<Attachment>();

    public int getMailID() {
        return mailID;
    }

    public void setMailID(int mailID) {
        this.mailID = mailID;
    }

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

    public boolean isStar() {
        return star;
    }

    public void setStar(boolean star) {
        this.star = star;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getTo() {
        return to;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public String getCc() {
        return cc;
    }

    public void setCc(String cc) {
        this.cc = cc;
    }

    public String getBcc() {
        return bcc;
    }

    public void setBcc(String bcc) {
        this.bcc = bcc;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getTextBody() {
        return textBody;
    }

    public void setTextBody(String textBody) {
        this.textBody = textBody;
    }

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public String getMsgUID() {
        return msgUID;
    }

    public void setMsgUID(String msgUID) {
        this.msgUID = msgUID;
    }

    public boolean isHasAttach() {
        return hasAttach;
    }

    public void setHasAttach(boolean hasAttach) {
        this.hasAttach = hasAttach;
    }

    public int getMessageNum() {
        return messageNum;
    }

    public void setMessageNum(int messageNum) {
        this.messageNum = messageNum;
    }

    public boolean isHtml() {
        return html;
    }

    public void setHtml(boolean html) {
        this.html = html;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public boolean isRead() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    public boolean isReplysign() {
        return replysign;
    }

    public void setReplysign(boolean replysign) {
        this.replysign = replysign;
    }

    public ArrayList<Attachment> getAttachmentList() {
        return attachmentList;
    }

    public void setAttachmentList(ArrayList<Attachment> attachmentList) {
        this.attachmentList = attachmentList;
    }
}
