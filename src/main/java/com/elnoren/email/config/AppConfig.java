package com.elnoren.email.config;

import com.elnoren.email.bean.ServerInfo;

import javax.mail.Session;

/**
 * The bound mail account's state, shared by the mail screens, and the message codes their
 * runnables send.
 */
public class AppConfig {

    public static ServerInfo smtpServer = new ServerInfo();
    public static ServerInfo imapServer = new ServerInfo();
    public static Session session;
    // The account whose mails the counters count; null while none is bound.
    public static ServerInfo currentAccount;

    // Folder names, replaced by the server's own names when an account is bound.
    public static String inboxFolder = "INBOX";
    public static String draftFolder = "Drafts";
    public static String sentFolder = "Sent";
    public static String deletedFolder = "Deleted";
    public static String junkFolder = "Junk";
    public static String starFolder = "Starred";
    public static String parentFolder = "其他文件夹";

    // FolderTable types
    public static final int customType = 0;
    public static final int inboxType = 1;
    public static final int draftType = 2;
    public static final int sentType = 3;
    public static final int deletedType = 4;
    public static final int junkType = 5;
    public static final int starType = 6;

    public static final int PAGE_SIZE = 20;

    // Message codes; EmailDetailActivity also handles the literal codes 0, 1, 100 and 101.
    public static final int EMAIL_UPDATE_LIST = 200;
    public static final int EMAIL_FAILED_LIST = 201;
    public static final int GET_NEW_MAIL_LIST = 202;
    public static final int SHOW_REFRESH_ICON = 203;
    public static final int batchDeleted = 204;
    public static final int deleteFailed = 205;
    public static final int batchRead = 206;
    public static final int batchStarred = 207;
    public static final int newMailFetched = 208;
    public static final int reloaded = 209;
    public static final int batchSaved = 210;
    public static final int readStatusChanged = 211;
    public static final int attachmentsLoaded = 212;
    public static final int emailDeleted = 213;
}
