/*
 * Restores the mail account bound earlier when the application starts, and records the folders of
 * that account. The init method builds the single instance from the application context and calls
 * restoreAccount at once. That call copies saved preferences and the stored SMTP server into
 * AppConfig's static fields and opens a session. The getFolder and saveFolder methods key
 * FolderTable rows by the uid saved in preferences plus a folder name. So init must run first,
 * since getInstance returns null until then.
 */
package com.elnoren.email.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elnoren.core.util.ExceptionUtil;
import com.elnoren.email.bean.FolderInfo;
import com.elnoren.email.bean.ServerInfo;
import com.elnoren.email.config.AppConfig;
import com.elnoren.email.dao.ServerStore;
import com.elnoren.email.enums.ProtocolType;
import com.elnoren.email.utils.DataCollect;
import com.elnoren.email.utils.Log;
import com.elnoren.email.utils.PrefStore;
import com.elnoren.email.utils.SessionFactory;

import javax.mail.MessagingException;

/**
 * The bound account's stored folders. The application sets it up when it starts, and it puts the
 * account bound before back into AppConfig.
 */
public class MailManager {

    /**
     * Null until init runs; each call to init replaces it and repeats the restore.
     */
    private static MailManager instance;

    private final Context context;

    private MailManager(Context context) {
        this.context = context;
    }

    public static void init(Context context) {
        // Keeping the application context rather than the caller's avoids holding on to an
        // activity.
        instance = new MailManager(context.getApplicationContext());
        instance.restoreAccount();
    }

    /** The servers, folder names and session of the account that DataCollect.initAccount stored. */
    private void restoreAccount() {
        PrefStore prefs = new PrefStore(context, "spConfigInfo");
        // Without a saved user name no account was bound, so AppConfig is left untouched.
        if (prefs.getString("sp_userName") == null) {
            return;
        }
        ServerInfo server = new ServerStore(context).find(prefs.getInt("sp_uid"), ProtocolType.SMTP.getProtocol());
        DataCollect.applyServerInfo(server);
        DataCollect.prepareImapInfo();
        AppConfig.smtpServer.setUid(server.getUid());
        AppConfig.currentAccount = AppConfig.smtpServer;
        AppConfig.inboxFolder = prefs.getString("sp_inbox_folder_name");
        AppConfig.draftFolder = prefs.getString("sp_draft_folder_name");
        AppConfig.sentFolder = prefs.getString("sp_sent_folder_name");
        AppConfig.deletedFolder = prefs.getString("sp_delete_folder_name");
        AppConfig.junkFolder = prefs.getString("sp_junk_folder_name");
        AppConfig.starFolder = prefs.getString("sp_star_folder_name");
        // A failed session is only logged; the current account and folder names set above stay,
        // and AppConfig.session keeps whatever value it had.
        try {
            // the stored server is not validated: no login, no network
            AppConfig.session = new SessionFactory().createSession(server);
        } catch (MessagingException e) {
            Log.e("MailManager", ExceptionUtil.getStackTraceString(e));
        }
    }

    public static MailManager getInstance() {
        return instance;
    }

    /**
     * Read from preferences on every call, so a change of sp_uid affects the next query without a
     * new instance.
     */
    private String uid() {
        return String.valueOf(new PrefStore(context, "spConfigInfo").getInt("sp_uid"));
    }

    /** The stored record of the folder, null when there is none. */
    public FolderInfo getFolder(String folderName) {
        // Only the type column is read, so the returned FolderInfo carries no name or unread
        // count.
        Cursor cursor = EmailDatabaseHelper.getInstance(context).getReadableDatabase().rawQuery(
                "SELECT type FROM FolderTable WHERE uid = ? AND folderName = ?",
                new String[]{uid(), folderName});
        try {
            if (!cursor.moveToFirst()) {
                return null;
            }
            FolderInfo folder = new FolderInfo();
            folder.setType(cursor.getInt(0));
            return folder;
        } finally {
            cursor.close();
        }
    }

    public void saveFolder(String folderName, int type) {
        SQLiteDatabase db = EmailDatabaseHelper.getInstance(context).getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("type", type);
        String[] args = {uid(), folderName};
        // Update first and insert only when no row matched, so one row per uid and folder name
        // results; saving "Work" twice changes its type the second time instead of adding a row.
        if (db.update(EmailDatabaseHelper.FOLDER_TABLE, values, "uid = ? AND folderName = ?", args) == 0) {
            values.put("uid", uid());
            values.put("folderName", folderName);
            // A new folder row starts with zero unread mails; the update path leaves an existing
            // count alone.
            values.put("unReadMailCount", 0);
            db.insert(EmailDatabaseHelper.FOLDER_TABLE, null, values);
        }
    }
}
