/*
 * Keeps one server row per account and protocol in the server table and reads it back as a
 * ServerInfo. The save method deletes the earlier row for that uid and protocol before inserting
 * the new one. The find method rebuilds the bean from the selected columns. Both methods use the
 * database helper obtained once in the constructor.
 */
package com.elnoren.email.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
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
        // Deleting first makes a second save for the same uid and protocol replace the row rather
        // than add a duplicate; when no row matches, the delete removes nothing and the insert
        // still runs.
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

    /** The account's stored server of that protocol, null when there is none. */
    public ServerInfo find(int uid, int protocol) {
        // Protocol and uid are not selected because they are the query's own arguments, and they
        // are set back on the bean directly below.
        Cursor cursor = opener.getReadableDatabase().rawQuery("SELECT loginName, password, connectionType, serverName, port "
                + "FROM ServerTable WHERE uid = ? AND protocol = ?", new String[]{String.valueOf(uid), String.valueOf(protocol)});
        try {
            // No row for that uid and protocol, for example an account never saved, yields null
            // rather than an empty bean.
            if (!cursor.moveToFirst()) {
                return null;
            }
            ServerInfo server = new ServerInfo();
            server.setLoginName(cursor.getString(0));
            server.setPassword(cursor.getString(1));
            server.setConnectionType(cursor.getInt(2));
            server.setServerName(cursor.getString(3));
            server.setPort(cursor.getInt(4));
            server.setProtocol(protocol);
            server.setUid(uid);
            return server;
        } finally {
            // Closing in finally releases the cursor on the early null return and also when a
            // getter throws.
            cursor.close();
        }
    }
}
