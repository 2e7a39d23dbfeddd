package com.elnoren.email.manager;

import android.content.Context;

import com.elnoren.util.AppCredentials;

/**
 * The signed-in user of the app, to whom mail accounts are bound.
 */
public class UserInfoManager {

    private static final UserInfoManager INSTANCE = new UserInfoManager();

    public static UserInfoManager getInstance() {
        return INSTANCE;
    }

    public String getStudyUid(Context context) {
        return AppCredentials.username;
    }
}
