package com.elnoren.email.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

final class Queries {

    private Queries() {
    }

    /** The first column of the first row, or 0 when there is none. */
    static long first(SQLiteDatabase db, String sql, Object... args) {
        String[] values = new String[args.length];
        for (int i = 0; i < args.length; i++) {
            values[i] = String.valueOf(args[i]);
        }
        Cursor cursor = db.rawQuery(sql, values);
        try {
            return cursor.moveToFirst() ? cursor.getLong(0) : 0;
        } finally {
            cursor.close();
        }
    }
}
