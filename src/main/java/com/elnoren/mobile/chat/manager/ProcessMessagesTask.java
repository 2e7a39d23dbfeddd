/*
 * Runs the manager's four per-message handlers over a batch of messages on an AsyncTask background
 * thread, so the UI thread stays free.
 */
package com.elnoren.mobile.chat.manager;

import android.os.AsyncTask;

import com.hyphenate.chat.EMMessage;

import java.util.List;

class ProcessMessagesTask extends AsyncTask<Void, Void, Void> {
    final ChatManager manager;
    final List<EMMessage> messages;

    ProcessMessagesTask(ChatManager manager, List<EMMessage> messages) {
        this.manager = manager;
        this.messages = messages;
    }

    @Override
    protected Void doInBackground(Void... params) {
        // Each message passes through all four handlers in turn, attachment first, before the next
        // message is taken.
        for (EMMessage message : messages) {
            manager.postGroupAttachment(message);
            manager.handleLogMessage(message);
            manager.handlePushMessage(message);
            manager.handleAtMessage(message);
        }
        return null;
    }
}
