package com.elnoren.email.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.elnoren.email.bean.ServerInfo;
import com.elnoren.email.db.EmailDatabaseHelper;

/**
 * The servers of the accounts (ServerTable).
 */
public class ServerStore {

    private final DatabaseOpener opener;

    public ServerStore(Context context) {
        opener = EmailDatabaseHelper.getInstance(context);
    }

    /** Stores the server, in place of the account's earlier one of the same protocol. */
    public void save(ServerInfo server) {
        SQLiteDatabase db = opener.getWritableDatabase();
        db.delete(EmailDatabaseHelper.SERVER_TABLE, "uid = ? AND protocol = ?",
                new String[]{String.valueOf(server.getUid()), String.valueOf(server.getProtocol())});
        ContentValues values = new ContentValues();
        values.put("loginName", server.getLoginName());
        values.put("password", server.getPassword());
        values.put("connectionType", server.getConnectionType());
        values.put("serverName", server.getServerName());
        values.put("port", server.getPort());
        values.put("protocol", server.getProtocol());
        values.put("uid", server.getUid());
        db.insert(EmailDatabaseHelper.SERVER_TABLE, null, values);
    }
}
