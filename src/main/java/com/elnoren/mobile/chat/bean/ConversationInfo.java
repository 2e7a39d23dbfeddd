/*
 * An immutable pair of a conversation id and its last IM message, both set once in the
 * constructor; neither is checked for null.
 */
package com.elnoren.mobile.chat.bean;

import com.hyphenate.chat.EMMessage;

public class ConversationInfo {
    private final String conversationId;
    private final EMMessage lastMessage;

    public ConversationInfo(String conversationId, EMMessage lastMessage) {
        this.conversationId = conversationId;
        this.lastMessage = lastMessage;
    }

    public String getConversationId() {
        return conversationId;
    }

    public EMMessage getLastMessage() {
        return lastMessage;
    }
}
