// Stand-in for the IM SDK's chat manager: conversations in memory, files fetched over HTTP.
package com.hyphenate.chat;

import com.hyphenate.EMCallBack;
import com.hyphenate.EMMessageListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class EMChatManager {
    private final CopyOnWriteArrayList<EMMessageListener> listeners = new CopyOnWriteArrayList<>();
    private final Map<String, EMConversation> conversations = new LinkedHashMap<>();

    EMChatManager() {
    }

    public void addMessageListener(EMMessageListener listener) {
        listeners.addIfAbsent(listener);
    }

    /** The server side: messages arrive. */
    public void receive(List<EMMessage> messages) {
        for (EMMessage message : messages) {
            saveMessage(message);
        }
        for (EMMessageListener listener : listeners) {
            listener.onMessageReceived(messages);
        }
    }

    public synchronized void saveMessage(EMMessage message) {
        String id = message.conversationId();
        EMConversation conversation = conversations.get(id);
        if (conversation == null) {
            conversation = new EMConversation(id);
            conversations.put(id, conversation);
        }
        synchronized (conversation) {
            // a message already held keeps its one copy, which carries its new state
            if (!conversation.messages.contains(message)) {
                conversation.messages.add(message);
            }
        }
    }

    /**
     * Empty here, whereas the SDK loads the stored conversations into memory; this stub keeps them
     * only in memory.
     */
    public void loadAllConversations() {
    }

    public synchronized Map<String, EMConversation> getAllConversations() {
        return new LinkedHashMap<>(conversations);
    }

    public synchronized EMConversation getConversation(String id) {
        return conversations.get(id);
    }

    /**
     * deleteMessages is ignored here, whereas in the SDK it decides whether the conversation's
     * stored messages are deleted too.
     */
    public synchronized void deleteConversation(String id, boolean deleteMessages) {
        conversations.remove(id);
    }

    /** Through localPath + ".tmp". */
    public void downloadFile(String remoteUrl, String localPath, Map<String, String> headers, EMCallBack callback) {
        File tmp = new File(localPath + ".tmp");
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(remoteUrl).openConnection();
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(tmp)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                }
            } finally {
                connection.disconnect();
            }
            if (!tmp.renameTo(new File(localPath))) {
                throw new java.io.IOException("cannot move " + tmp);
            }
            if (callback != null) {
                callback.onSuccess();
            }
        } catch (Exception e) {
            tmp.delete();
            if (callback != null) {
                callback.onError(400, e.toString());
            }
        }
    }
}
