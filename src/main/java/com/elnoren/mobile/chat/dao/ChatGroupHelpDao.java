/*
 * Keeps ChatGroupHelp records in a private preferences file, one JSON string per group id, through
 * a lazily made singleton.
 */
package com.elnoren.mobile.chat.dao;

import android.content.Context;
import android.content.SharedPreferences;

import com.elnoren.mobile.chat.bean.ChatGroupHelp;
import com.fanzhou.common.GsonUtils;

/**
 * Group members kept across restarts, as JSON by group id.
 */
public class ChatGroupHelpDao {
    private static ChatGroupHelpDao instance;
    private final SharedPreferences preferences;

    private ChatGroupHelpDao(Context context) {
        preferences = context.getSharedPreferences("chat_group_help", Context.MODE_PRIVATE);
    }

    /**
     * The first context passed in is kept; later calls reuse that instance whatever context they
     * pass.
     */
    public static synchronized ChatGroupHelpDao getInstance(Context context) {
        if (instance == null) {
            instance = new ChatGroupHelpDao(context);
        }
        return instance;
    }

    public void save(ChatGroupHelp help) {
        // apply writes asynchronously; saving again under the same id replaces the earlier entry.
        preferences.edit().putString(help.getId(), GsonUtils.getInstance().toJson(help)).apply();
    }

    public ChatGroupHelp query(String groupId) {
        String json = preferences.getString(groupId, null);
        // Returns null for a group that has never been saved.
        return json == null ? null : GsonUtils.getInstance().fromJson(json, ChatGroupHelp.class);
    }
}
