package com.elnoren.mobile.chat.manager;

import com.elnoren.mobile.chat.ImAccountInfo;
import com.elnoren.mobile.login.LoginManager;
import com.fanzhou.task.TaskCallback;

/**
 * Keeps the fetched IM account and logs in with it; a failed fetch asks once more.
 */
class LoadImAccountCallback implements TaskCallback {
    final ChatManager manager;
    final LoginManager loginManager;

    LoadImAccountCallback(ChatManager manager, LoginManager loginManager) {
        this.manager = manager;
        this.loginManager = loginManager;
    }

    @Override
    public void onPostExecute(Object result) {
        if (!(result instanceof ImAccountInfo)) {
            manager.loadImAccount();
            return;
        }
        loginManager.setImAccountInfo((ImAccountInfo) result);
        manager.login(null);
    }
}
