/*
 * The two ways of getting the mail database, returned by EmailDatabaseHelper.getInstance and used
 * by every DAO.
 */
package com.elnoren.email.dao;

import android.database.sqlite.SQLiteDatabase;

/**
 * Opens the mail database.
 */
public interface DatabaseOpener {

    /**
     * For inserts, updates and deletes.
     */
    SQLiteDatabase getWritableDatabase();

    /**
     * For the queries in MailDao, AccountStore and Queries.first.
     */
    SQLiteDatabase getReadableDatabase();
}
