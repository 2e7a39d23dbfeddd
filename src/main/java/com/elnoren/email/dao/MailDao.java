/*
 * Reads and writes the local mail tables with raw SQL and ContentValues. Before a query it
 * resolves the account through uid() and turns a folder name into its id. The listing calls pass
 * that id to page, which builds one SELECT with an optional filter and the shared sort-and-page
 * tail. query maps each cursor row to an Email, and values maps an Email back to columns for
 * inserts. Besides the application context nothing is kept; the database helper is fetched on each
 * call.
 */
package com.elnoren.email.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elnoren.email.bean.Attachment;
import com.elnoren.email.bean.Email;
import com.elnoren.email.bean.FailedQueueInfo;
import com.elnoren.email.config.AppConfig;
import com.elnoren.email.db.EmailDatabaseHelper;
import com.elnoren.email.utils.PrefStore;

import java.util.ArrayList;
import java.util.List;

/**
 * The stored mails (MailTable). Pages hold AppConfig.PAGE_SIZE mails, newest first; page 0 is
 * the first. Calls without a login name act on the current account, or on the one bound last.
 */
public class MailDao {

    /**
     * Finds a folder by the account's login name through a join, so it does not depend on the
     * current account.
     */
    private static final String FOLDER_OF_LOGIN = "SELECT f.folderId FROM FolderTable f, AccountTable a "
            + "WHERE f.uid = a.uid AND a.loginName = ? AND f.folderName = ?";
    /**
     * Finds a folder within one account, because folder names repeat across accounts.
     */
    private static final String FOLDER_OF_UID = "SELECT folderId FROM FolderTable WHERE uid = ? AND folderName = ?";
    /**
     * mailID breaks ties between mails with the same dateTime, so pages do not overlap or skip
     * rows. Example: page 2 with 20 a page binds LIMIT 20 OFFSET 40, which gives rows 41 to 60.
     */
    private static final String PAGE = " ORDER BY dateTime DESC, mailID DESC LIMIT ? OFFSET ?";

    private final Context context;

    public MailDao(Context context) {
        // Only the application context is kept, so a DAO made by an activity does not hold on to
        // that activity.
        this.context = context.getApplicationContext();
    }

    public List<Email> getEmails(String loginName, String folderName, int pageIndex) {
        // An empty filter lists every mail of the folder.
        return page(loginFolder(loginName, folderName), "", pageIndex, AppConfig.PAGE_SIZE);
    }

    public List<Email> getStarredEmails(String loginName, String folderName, int pageIndex) {
        // The filter is put before the ORDER BY tail, so the page counts only starred mails.
        return page(loginFolder(loginName, folderName), " AND isStar = 1", pageIndex, AppConfig.PAGE_SIZE);
    }

    public List<Email> getUnreadEmails(String loginName, String folderName, int pageIndex) {
        return page(loginFolder(loginName, folderName), " AND isRead = 0", pageIndex, AppConfig.PAGE_SIZE);
    }

    /** One page of the folder, or, when not paged, every mail up to the end of that page. */
    public List<Email> loadEmails(String folderName, int pageIndex, boolean paged) {
        // Example: pageIndex 2 not paged becomes page(id, "", 0, 60), the first 60 mails. Paged,
        // it gives mails 41 to 60.
        return paged ? page(folderId(folderName), "", pageIndex, AppConfig.PAGE_SIZE)
                : page(folderId(folderName), "", 0, (pageIndex + 1) * AppConfig.PAGE_SIZE);
    }

    public int getUnreadCount() {
        // Counts across every folder of the account, not just one folder.
        return (int) Queries.first(opener().getReadableDatabase(),
                "SELECT COUNT(*) FROM MailTable WHERE uid = ? AND isRead = 0", uid());
    }

    public long getTotalCount() {
        return Queries.first(opener().getReadableDatabase(), "SELECT COUNT(*) FROM MailTable WHERE uid = ?", uid());
    }

    public void markAllRead() {
        // Marks every mail of the account read, in all folders.
        update("isRead", 1, "uid = ?", uid());
    }

    /** Stores the mails in the folder, each once by its server UID, and gives them their ids. */
    public void saveEmails(List<Email> emails, String folderName) {
        // The account and folder are resolved once, before the loop, so every mail in the list
        // goes to the same place.
        SQLiteDatabase db = opener().getWritableDatabase();
        int uid = uid();
        int folderId = folderId(folderName);
        for (Email email : emails) {
            // A mail is skipped when its UID is already stored in that folder. Because each insert
            // happens before the next check, a UID repeated within the list is also stored only
            // once. Mails without a UID are always inserted.
            if (email.getMsgUID() != null && Queries.first(db,
                    "SELECT mailID FROM MailTable WHERE folderId = ? AND msgUid = ?", folderId, email.getMsgUID()) != 0) {
                continue;
            }
            // The passed Email objects are changed: they get the account, the folder and the new
            // row id.
            email.setUid(uid);
            email.setFolderId(folderId);
            // SQLiteDatabase.insert returns -1 when the row cannot be written, and that value then
            // becomes the mailID.
            email.setMailID((int) db.insert(EmailDatabaseHelper.MAIL_TABLE, null, values(email)));
        }
    }

    /** The highest server UID stored in the folder, 0 when it has none. */
    public long getNewestUid(String folderName) {
        // The cast compares UIDs as numbers, not as text: as numbers 100 ranks above 99, while as
        // text "99" would win.
        return Queries.first(opener().getReadableDatabase(),
                "SELECT MAX(CAST(msgUid AS INTEGER)) FROM MailTable WHERE folderId = ?", folderId(folderName));
    }

    public Email findEmail(String msgUid) {
        // Searches every folder of the account. With LIMIT 1 and no ORDER BY, any one match may be
        // returned when the UID repeats.
        return one("uid = ? AND msgUid = ?", uid(), msgUid);
    }

    public Email findByUid(long msgUid, String folderName) {
        // The long UID is turned into text by one before it is bound.
        return one("folderId = ? AND msgUid = ?", folderId(folderName), msgUid);
    }

    public void deleteMail(int mailID) {
        // Removes only the local row; the mail on the server is not touched here.
        opener().getWritableDatabase().delete(EmailDatabaseHelper.MAIL_TABLE, "mailID = ?",
                new String[]{String.valueOf(mailID)});
    }

    public void setStarred(int mailID, int star) {
        // The value should be 1 or 0, because query reads only 1 as starred.
        update("isStar", star, "mailID = ?", mailID);
    }

    public void setRead(Email email, int read) {
        // The Email must come from the database, because the row is found by its mailID.
        update("isRead", read, "mailID = ?", email.getMailID());
    }

    public void updateReplyStatus(Email email, int action) {
        // Any int is stored, but query reads only 1 back as replied.
        update("action", action, "mailID = ?", email.getMailID());
    }

    /** Records a saved attachment of the mail with that Message-ID (AttachmentTable). */
    public void saveAttachment(String msgId, Attachment attachment) {
        // Each call adds a new row, with favorite set to 0; the same attachment saved twice gives
        // two rows.
        ContentValues values = new ContentValues();
        values.put("msgId", msgId);
        values.put("localPath", attachment.getFilePath());
        values.put("attachName", attachment.getFileName());
        values.put("favorite", 0);
        opener().getWritableDatabase().insert(EmailDatabaseHelper.ATTACHMENT_TABLE, null, values);
    }

    /** Stores a failed server operation for a later retry (FailQueueTable). */
    public void saveFailedInfo(FailedQueueInfo info) {
        // Each call adds a new row, so a second failure of the same operation is queued again.
        ContentValues values = new ContentValues();
        values.put("uid", info.getUid());
        values.put("folderId", info.getFolderId());
        values.put("msgId", info.getMsgId());
        values.put("msgUid", info.getMsgUid());
        values.put("isHasAttach", info.isHasAttach() ? 1 : 0);
        values.put("optType", info.getOptType());
        values.put("type", info.getType());
        values.put("optParam1", info.getOptParam1());
        values.put("optParam2", info.getOptParam2());
        values.put("optCount", info.getOptCount());
        values.put("failTime", info.getFailTime());
        values.put("lastOptTime", info.getLastOptTime());
        opener().getWritableDatabase().insert(EmailDatabaseHelper.FAIL_QUEUE_TABLE, null, values);
    }

    /**
     * Changes one int column on every row that matches the single placeholder. The argument is
     * bound as its String.valueOf text.
     */
    private void update(String column, int value, String where, Object arg) {
        ContentValues values = new ContentValues();
        values.put(column, value);
        opener().getWritableDatabase().update(EmailDatabaseHelper.MAIL_TABLE, values, where, new String[]{String.valueOf(arg)});
    }

    private DatabaseOpener opener() {
        // Fetched on each call instead of being kept in a field.
        return EmailDatabaseHelper.getInstance(context);
    }

    private int uid() {
        // A bound account wins; otherwise the id comes from the sp_uid preference, which is read
        // on each call.
        return AppConfig.currentAccount != null ? AppConfig.currentAccount.getUid()
                : new PrefStore(context, "spConfigInfo").getInt("sp_uid");
    }

    private int folderId(String folderName) {
        // Uses the account from uid(), so the same folder name can map to different ids after a
        // switch of account.
        return (int) Queries.first(opener().getReadableDatabase(), FOLDER_OF_UID, uid(), folderName);
    }

    private int loginFolder(String loginName, String folderName) {
        // Needs no bound account, because the join matches the account by its login name.
        return (int) Queries.first(opener().getReadableDatabase(), FOLDER_OF_LOGIN, loginName, folderName);
    }

    private List<Email> page(int folderId, String filter, int pageIndex, int size) {
        // The offset is pageIndex times size, and all three values are bound as text.
        return query("SELECT * FROM MailTable WHERE folderId = ?" + filter + PAGE,
                String.valueOf(folderId), String.valueOf(size), String.valueOf(pageIndex * size));
    }

    private Email one(String where, Object first, Object second) {
        // Returns at most one row, or null when nothing matches.
        List<Email> list = query("SELECT * FROM MailTable WHERE " + where + " LIMIT 1",
                String.valueOf(first), String.valueOf(second));
        return list.isEmpty() ? null : list.get(0);
    }

    private List<Email> query(String sql, String... args) {
        List<Email> list = new ArrayList<Email>();
        // Every column is looked up by name with getColumnIndexOrThrow, so a missing column throws
        // instead of reading the wrong field.
        Cursor c = opener().getReadableDatabase().rawQuery(sql, args);
        try {
            while (c.moveToNext()) {
                Email email = new Email();
                email.setMailID(c.getInt(c.getColumnIndexOrThrow("mailID")));
                email.setUid(c.getInt(c.getColumnIndexOrThrow("uid")));
                email.setFolderId(c.getInt(c.getColumnIndexOrThrow("folderId")));
                email.setStar(c.getInt(c.getColumnIndexOrThrow("isStar")) == 1);
                email.setSubject(c.getString(c.getColumnIndexOrThrow("subject")));
                email.setFrom(c.getString(c.getColumnIndexOrThrow("fromAdd")));
                email.setTo(c.getString(c.getColumnIndexOrThrow("toAdd")));
                email.setCc(c.getString(c.getColumnIndexOrThrow("cc")));
                email.setBcc(c.getString(c.getColumnIndexOrThrow("bcc")));
                email.setBody(c.getString(c.getColumnIndexOrThrow("body")));
                email.setTextBody(c.getString(c.getColumnIndexOrThrow("textBody")));
                email.setMessageId(c.getString(c.getColumnIndexOrThrow("msgId")));
                email.setMsgUID(c.getString(c.getColumnIndexOrThrow("msgUid")));
                email.setHasAttach(c.getInt(c.getColumnIndexOrThrow("isHasAttach")) == 1);
                email.setMessageNum(c.getInt(c.getColumnIndexOrThrow("msgnum")));
                email.setHtml(c.getInt(c.getColumnIndexOrThrow("isHtml")) == 1);
                email.setDate(c.getLong(c.getColumnIndexOrThrow("dateTime")));
                email.setRead(c.getInt(c.getColumnIndexOrThrow("isRead")) == 1);
                email.setReplysign(c.getInt(c.getColumnIndexOrThrow("action")) == 1);
                list.add(email);
            }
        } finally {
            // The finally block closes the cursor even when mapping a row throws.
            c.close();
        }
        return list;
    }

    private static ContentValues values(Email email) {
        // mailID is left out so that SQLite assigns it. The booleans are stored as 1 or 0, and
        // attachmentList is not stored.
        ContentValues values = new ContentValues();
        values.put("uid", email.getUid());
        values.put("folderId", email.getFolderId());
        values.put("isStar", email.isStar() ? 1 : 0);
        values.put("subject", email.getSubject());
        values.put("fromAdd", email.getFrom());
        values.put("toAdd", email.getTo());
        values.put("cc", email.getCc());
        values.put("bcc", email.getBcc());
        values.put("body", email.getBody());
        values.put("textBody", email.getTextBody());
        values.put("msgId", email.getMessageId());
        values.put("msgUid", email.getMsgUID());
        values.put("isHasAttach", email.isHasAttach() ? 1 : 0);
        values.put("msgnum", email.getMessageNum());
        values.put("isHtml", email.isHtml() ? 1 : 0);
        values.put("dateTime", email.getDate());
        values.put("isRead", email.isRead() ? 1 : 0);
        values.put("action", email.isReplysign() ? 1 : 0);
        return values;
    }
}
