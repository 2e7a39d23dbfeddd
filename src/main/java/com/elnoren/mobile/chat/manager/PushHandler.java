/*
 * Turns a chat message's push attribute into a system notification through one process-wide
 * instance built on the application context. The attribute is parsed as JSON, and a notification
 * is built on PushInitializer's channel on Android 8.0 and later. Each notification gets a new id,
 * so earlier ones are not replaced. Messages without the attribute are ignored, and malformed JSON
 * is only logged.
 */
package com.elnoren.mobile.chat.manager;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.elnoren.core.util.ExceptionUtil;
import com.elnoren.mobile.zhangshangxiatu.R;
import com.hyphenate.chat.EMMessage;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows what a push message brings (its "push" attribute: {"title", "content"}) as a notification.
 */
class PushHandler {
    private static PushHandler instance;
    private final Context context;
    /**
     * Holds the next notification id. It is incremented inside the synchronized handleMessage, so
     * two concurrent pushes do not take the same value.
     */
    private int nextId = 1;

    private PushHandler(Context context) {
        this.context = context;
    }

    static synchronized PushHandler getInstance(Context context) {
        if (instance == null) {
            // Stores the application context rather than the caller's, because this singleton
            // outlives any one activity.
            instance = new PushHandler(context.getApplicationContext());
        }
        return instance;
    }

    synchronized void handleMessage(EMMessage message) {
        String push = message.getStringAttribute("push", null);
        // A missing or empty attribute means no notification is shown.
        if (TextUtils.isEmpty(push)) {
            return;
        }
        try {
            JSONObject json = new JSONObject(push);
            // From API 26 a builder needs a channel id; older releases use the constructor without
            // a channel.
            Notification.Builder builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                    ? new Notification.Builder(context, PushInitializer.CHANNEL_ID) : new Notification.Builder(context);
            builder.setSmallIcon(android.R.drawable.stat_notify_chat)
                    .setContentTitle(json.optString("title", context.getString(R.string.app_name)))
                    .setContentText(json.optString("content"))
                    .setAutoCancel(true);
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Post-increment: the first push uses id 1 and the next uses id 2, so each stays
            // visible on its own.
            manager.notify(nextId++, builder.build());
        } catch (JSONException e) {
            ExceptionUtil.error("ChatManager", "bad push message", e);
        }
    }
}
