/*
 * A background task that loads the IM SDK's groups and conversations from local storage, then
 * caches each group through ChatManager.cacheGroup.
 */
package com.elnoren.mobile.chat.manager;

import android.os.AsyncTask;

import com.elnoren.core.util.ExceptionUtil;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMGroup;

import java.util.List;

class LoadLocalCachesTask extends AsyncTask<Void, Void, Void> {
    final ChatManager manager;
    final List<String> incompleteFiles;

    LoadLocalCachesTask(ChatManager manager, List<String> incompleteFiles) {
        this.manager = manager;
        this.incompleteFiles = incompleteFiles;
    }

    @Override
    protected Void doInBackground(Void... params) {
        // Only logs the given list; this task deletes nothing itself.
        ExceptionUtil.debug("ChatManager", "incomplete files deleted: " + incompleteFiles);
        EMClient.getInstance().groupManager().loadAllGroups();
        EMClient.getInstance().chatManager().loadAllConversations();
        // Runs after loadAllGroups, so the list holds the groups just loaded.
        for (EMGroup group : EMClient.getInstance().groupManager().getAllGroups()) {
            ChatManager.cacheGroup(group);
        }
        return null;
    }
}
