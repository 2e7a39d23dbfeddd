/*
 * Forwards each batch of received IM messages, unchanged and in one call, to
 * ChatManager.processMessages.
 */
package com.elnoren.mobile.chat.manager;

import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMMessage;

import java.util.List;

class ChatMessageListener implements EMMessageListener {
    final ChatManager manager;

    ChatMessageListener(ChatManager manager) {
        this.manager = manager;
    }

    @Override
    public void onMessageReceived(List<EMMessage> messages) {
        manager.processMessages(messages);
    }
}
