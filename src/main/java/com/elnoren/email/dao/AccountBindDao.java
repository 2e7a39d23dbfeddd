/*
 * Writes account bindings to AccountBindTable through the shared database from
 * EmailDatabaseHelper. save tries an update keyed on login name and falls back to insert, and both
 * paths build their columns from the same values helper.
 */
package com.elnoren.email.dao;

import android.content.ContentValues;
import android.content.Context;

import com.elnoren.email.bean.AccountBind;
import com.elnoren.email.db.EmailDatabaseHelper;

/**
 * Which mail accounts the app's users have bound (AccountBindTable).
 */
public class AccountBindDao {

    /**
     * Obtained once from EmailDatabaseHelper.getInstance, so every DAO works on the same database
     * helper.
     */
    private final DatabaseOpener opener;

    public AccountBindDao(Context context) {
        opener = EmailDatabaseHelper.getInstance(context);
    }

    public void insert(AccountBind bind) {
        // Always inserts a new row, even when the login name is already bound.
        opener.getWritableDatabase().insert(EmailDatabaseHelper.ACCOUNT_BIND_TABLE, null, values(bind));
    }

    /** Updates the binding of the same login name, or inserts it when there is none. */
    public void save(AccountBind bind) {
        // A null login name cannot match "loginName = ?", so the update is skipped and the binding
        // is always inserted. Otherwise every row with that login name is overwritten.
        int updated = bind.getLoginName() == null ? 0 : opener.getWritableDatabase().update(
                EmailDatabaseHelper.ACCOUNT_BIND_TABLE, values(bind), "loginName = ?", new String[]{bind.getLoginName()});
        // update returns the number of rows changed, so 0 means no binding with this login name
        // exists yet.
        if (updated == 0) {
            insert(bind);
        }
    }

    private static ContentValues values(AccountBind bind) {
        ContentValues values = new ContentValues();
        values.put("uid", bind.getUid());
        values.put("studyUid", bind.getStudyUid());
        values.put("loginName", bind.getLoginName());
        // Every insert and update writes isDelete as 0, so saving a binding again leaves it not
        // deleted.
        values.put("isDelete", 0);
        // isCurrent is copied as is; nothing here clears it on other bindings.
        values.put("isCurrent", bind.getCurrent());
        return values;
    }
}
