/*
 * Holds, for the whole process, the signed-in account and the IM account info, created lazily on
 * the first getInstance. The account is built afresh on each call, with its id taken from
 * AppCredentials.username, which may be null. The IM info is stored and read under the instance
 * lock.
 */
package com.elnoren.mobile.login;

import android.content.Context;

import com.elnoren.mobile.chat.ImAccountInfo;
import com.elnoren.util.AppCredentials;

/**
 * The signed-in user and the IM account fetched for that user.
 */
public class LoginManager {
    private static LoginManager instance;
    private ImAccountInfo imAccountInfo;

    /**
     * The context is not used, so any context may be passed.
     */
    public static synchronized LoginManager getInstance(Context context) {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public Account getAccount() {
        // Returns a new object per call, so changing its id does not change the stored username.
        Account account = new Account();
        account.id = AppCredentials.username;
        return account;
    }

    public synchronized ImAccountInfo getImAccountInfo() {
        return imAccountInfo;
    }

    public synchronized void setImAccountInfo(ImAccountInfo imAccountInfo) {
        this.imAccountInfo = imAccountInfo;
    }

    public static class Account {
        public String id;
    }
}
