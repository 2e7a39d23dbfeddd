// Stand-in for the push SDK's client: a registration id, null until the app registers.
package com.xiaomi.mipush.sdk;

import android.content.Context;

import java.util.UUID;

public class MiPushClient {
    private static String regId;

    public static synchronized void registerPush(Context context, String appId, String appKey) {
        if (regId == null) {
            regId = appId + ":" + UUID.randomUUID();
        }
    }

    public static synchronized String getRegId(Context context) {
        return regId;
    }
}
