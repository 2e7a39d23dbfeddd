/*
 * Fetches a group from the IM server off the main thread and hands it to the callback on the main
 * thread; withAllMembers is passed straight to ChatManager.fetchGroupFromServer.
 */
package com.elnoren.mobile.chat.manager;

import android.os.AsyncTask;

import com.fanzhou.task.TaskCallback;
import com.hyphenate.chat.EMGroup;
import com.hyphenate.exceptions.HyphenateException;

class FetchGroupTask extends AsyncTask<Void, Void, EMGroup> {
    final String groupId;
    final boolean withAllMembers;
    final TaskCallback callback;

    FetchGroupTask(String groupId, boolean withAllMembers, TaskCallback callback) {
        this.groupId = groupId;
        this.withAllMembers = withAllMembers;
        this.callback = callback;
    }

    @Override
    protected EMGroup doInBackground(Void... params) {
        try {
            return ChatManager.fetchGroupFromServer(groupId, withAllMembers);
        } catch (HyphenateException e) {
            return null;
        }
    }

    @Override
    protected void onPostExecute(EMGroup group) {
        // The callback is optional; without one, the result is dropped.
        if (callback != null) {
            callback.onPostExecute(group);
        }
    }
}
