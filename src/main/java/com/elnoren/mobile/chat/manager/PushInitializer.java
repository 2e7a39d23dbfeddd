/*
 * Creates the notification channel that PushHandler posts to, on Android 8.0 and later; earlier
 * releases have no channels, so nothing is done there. Creating a channel again with the same id
 * does not make a second channel.
 */
package com.elnoren.mobile.chat.manager;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import com.elnoren.mobile.zhangshangxiatu.R;

/**
 * Makes the notification channel that push messages are shown on.
 */
class PushInitializer {
    /**
     * Both the channel created here and PushHandler's builder use this id, so they stay in step.
     */
    static final String CHANNEL_ID = "chat_push";
    private static final PushInitializer instance = new PushInitializer();

    static PushInitializer getInstance() {
        return instance;
    }

    void init(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.chat_push_channel), NotificationManager.IMPORTANCE_DEFAULT));
        }
    }
}
