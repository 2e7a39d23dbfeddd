package com.elnoren.reader.user;

import com.elnoren.util.AppCredentials;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The signed-in user.
 */
public class Me {

    private Me() {
    }

    /** The signed-in user's info as JSON with "username", null when nobody is signed in. */
    public static String getUserInfo() {
        if (AppCredentials.username == null) {
            return null;
        }
        try {
            return new JSONObject().put("username", AppCredentials.username).toString();
        } catch (JSONException e) {
            return null;
        }
    }
}
