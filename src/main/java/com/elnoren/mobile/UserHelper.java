package com.elnoren.mobile;

import android.content.Context;
import android.net.Uri;

import com.elnoren.mobile.login.LoginManager;

public class UserHelper {

    private UserHelper() {
    }

    public static String getUid(Context context) {
        return LoginManager.getInstance(context).getAccount().id;
    }

    /**
     * Where the signed-in user's IM account (username, password) is fetched as JSON.
     */
    public static String getImAccountUrl(Context context) {
        return "http://im.elnoren.example/apis/im/account?uid=" + Uri.encode(getUid(context));
    }
}
