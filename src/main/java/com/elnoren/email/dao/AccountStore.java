package com.elnoren.email.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.elnoren.email.config.AppConfig;
import com.elnoren.email.db.EmailDatabaseHelper;

import java.util.List;

/**
 * Mail accounts and their folders (AccountTable, FolderTable).
 */
public class AccountStore {

    private final DatabaseOpener opener;
    // The account that saveFolders or queryId(loginName) found last.
    private int uid;

    public AccountStore(Context context) {
        opener = EmailDatabaseHelper.getInstance(context);
    }

    /**
     * Stores the account if it is new, then its classified folders with their types and the
     * given folders of its own.
     */
    public void saveFolders(String loginName, List<String> names) {
        SQLiteDatabase db = opener.getWritableDatabase();
        if (queryId(loginName) == 0) {
            ContentValues values = new ContentValues();
            values.put("loginName", loginName);
            uid = (int) db.insert(EmailDatabaseHelper.ACCOUNT_TABLE, null, values);
        }
        saveFolder(db, AppConfig.inboxFolder, AppConfig.inboxType);
        saveFolder(db, AppConfig.draftFolder, AppConfig.draftType);
        saveFolder(db, AppConfig.sentFolder, AppConfig.sentType);
        saveFolder(db, AppConfig.deletedFolder, AppConfig.deletedType);
        saveFolder(db, AppConfig.junkFolder, AppConfig.junkType);
        saveFolder(db, AppConfig.starFolder, AppConfig.starType);
        if (names != null) {
            for (String name : names) {
                saveFolder(db, name, AppConfig.customType);
            }
        }
    }

    private void saveFolder(SQLiteDatabase db, String name, int type) {
        ContentValues values = new ContentValues();
        values.put("type", type);
        String[] args = {String.valueOf(uid), name};
        if (db.update(EmailDatabaseHelper.FOLDER_TABLE, values, "uid = ? AND folderName = ?", args) == 0) {
            values.put("uid", uid);
            values.put("folderName", name);
            values.put("unReadMailCount", 0);
            db.insert(EmailDatabaseHelper.FOLDER_TABLE, null, values);
        }
    }

    /** The account's uid, 0 when it is not stored. */
    public int queryId(String loginName) {
        uid = (int) Queries.first(opener.getReadableDatabase(),
                "SELECT uid FROM AccountTable WHERE loginName = ?", loginName);
        return uid;
    }

    /** The id of the account's folder of that type, 0 when there is none. */
    public int queryId(int folderType) {
        return (int) Queries.first(opener.getReadableDatabase(),
                "SELECT folderId FROM FolderTable WHERE uid = ? AND type = ?", uid, folderType);
    }
}
