/*
 * Builds a fresh list that pairs each conversation id with its last message, taken from the
 * Hyphenate chat manager's conversations.
 */
package com.elnoren.mobile.chat.util;

import com.elnoren.mobile.chat.bean.ConversationInfo;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;

import java.util.ArrayList;
import java.util.List;

public class ConversationInfoLoader {

    private ConversationInfoLoader() {
    }

    public static List<ConversationInfo> loadConversations() {
        List<ConversationInfo> infos = new ArrayList<>();
        // The order follows the SDK map's values, so callers that need a sort must do it. An empty
        // map gives an empty list.
        for (EMConversation conversation : EMClient.getInstance().chatManager().getAllConversations().values()) {
            infos.add(new ConversationInfo(conversation.conversationId(), conversation.getLastMessage()));
        }
        return infos;
    }
}
