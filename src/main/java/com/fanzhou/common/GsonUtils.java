/*
 * Holds one Gson instance that is reused across calls instead of being built each time.
 */
package com.fanzhou.common;

import com.google.gson.Gson;

public class GsonUtils {
    private static final Gson gson = new Gson();

    private GsonUtils() {
    }

    public static Gson getInstance() {
        return gson;
    }
}
