package com.elnoren.email.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elnoren.email.bean.FolderInfo;
import com.elnoren.email.utils.PrefStore;

/**
 * The bound account's stored folders. The application sets it up when it starts.
 */
public class MailManager {

    private static MailManager instance;

    private final Context context;

    private MailManager(Context context) {
        this.context = context;
    }

    public static void init(Context context) {
        instance = new MailManager(context.getApplicationContext());
    }

    public static MailManager getInstance() {
        return instance;
    }

    private String uid() {
        return String.valueOf(new PrefStore(context, "spConfigInfo").getInt("sp_uid"));
    }

    /** The stored record of the folder, null when there is none. */
    public FolderInfo getFolder(String folderName) {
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
        if (db.update(EmailDatabaseHelper.FOLDER_TABLE, values, "uid = ? AND folderName = ?", args) == 0) {
            values.put("uid", uid());
            values.put("folderName", folderName);
            values.put("unReadMailCount", 0);
            db.insert(EmailDatabaseHelper.FOLDER_TABLE, null, values);
        }
    }
}
