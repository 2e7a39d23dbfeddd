/*
 * A singleton over a private preferences file that maps each group id to one message id, with
 * save, look-up and remove.
 */
package com.elnoren.mobile.chat.manager;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The id of the last message that @-mentioned the current user, per group, kept across restarts.
 */
class ChatRecordStore {
    private static ChatRecordStore instance;
    private final SharedPreferences preferences;

    private ChatRecordStore(Context context) {
        preferences = context.getSharedPreferences("chat_at_records", Context.MODE_PRIVATE);
    }

    static synchronized ChatRecordStore getInstance(Context context) {
        if (instance == null) {
            // Keeps the application context, so the singleton does not hold on to the caller's
            // activity.
            instance = new ChatRecordStore(context.getApplicationContext());
        }
        return instance;
    }

    void saveRecord(String groupId, String msgId) {
        // One record per group: saving again overwrites the earlier id, and writes are applied
        // asynchronously.
        preferences.edit().putString(groupId, msgId).apply();
    }

    String findRecord(String groupId) {
        // Returns null when the group has no record.
        return preferences.getString(groupId, null);
    }

    void removeRecord(String groupId) {
        preferences.edit().remove(groupId).apply();
    }
}
