/*
 * Responds to IM connection events for ChatManager. On connect it clears the chat screen's
 * conflict flag, records the first connect time, loads groups and conversations and posts a
 * ChatSyncEvent. On disconnect code 206, which the code logs as a connection conflict, it sets
 * that flag and may schedule one reconnect.
 */
package com.elnoren.mobile.chat.manager;

import android.content.Context;

import com.elnoren.core.util.ExceptionUtil;
import com.elnoren.mobile.LogWriter;
import com.elnoren.mobile.UserHelper;
import com.elnoren.mobile.chat.event.ChatSyncEvent;
import com.elnoren.mobile.chat.ui.ChattingActivity;
import com.hyphenate.EMConnectionListener;
import com.hyphenate.chat.EMClient;

import org.greenrobot.eventbus.EventBus;

class ImConnectionListener implements EMConnectionListener {
    final ChatManager manager;
    final Context context;

    ImConnectionListener(ChatManager manager, Context context) {
        this.manager = manager;
        this.context = context;
    }

    @Override
    public void onConnected() {
        LogWriter.getInstance().write("环信连接成功：user:" + UserHelper.getUid(this.context)
                + ";hxuser:" + EMClient.getInstance().getCurrentUser() + "\n  ------------------------------------");
        ChattingActivity.isConnectionConflict = false;
        // Only the first connection is recorded; after a conflict sets -1, this keeps the -1.
        if (this.manager.connectedAt == 0) {
            this.manager.connectedAt = System.currentTimeMillis();
        }
        EMClient.getInstance().groupManager().loadAllGroups();
        EMClient.getInstance().chatManager().loadAllConversations();
        EventBus.getDefault().post(new ChatSyncEvent());
        ExceptionUtil.debug("ChatManager", "onConnected");
    }

    @Override
    public void onDisconnected(int errorCode) {
        LogWriter.getInstance().write("环信链接断开：user:" + UserHelper.getUid(this.context)
                + ";hxuser:" + EMClient.getInstance().getCurrentUser() + "; errorCode：" + errorCode
                + "\n  ------------------------------------");
        if (errorCode == 206) {
            ExceptionUtil.debug("ChatManager", "onDisconnected:EMError.CONNECTION_CONFLICT");
            // For example, a conflict 10 s after connecting schedules ReconnectRunnable 30 s later
            // and sets -1. Any later conflict measures from -1, so it fails the check and
            // schedules nothing.
            if (System.currentTimeMillis() - this.manager.connectedAt < 30000) {
                this.manager.connectedAt = -1;
                this.manager.mainHandler.postDelayed(new ReconnectRunnable(this), 30000);
            }
            ChattingActivity.isConnectionConflict = true;
        }
    }
}
