/*
 * Writes a debug log line and then logs the Hyphenate client out, passing the given callback to
 * the SDK's logout call.
 */
package com.elnoren.mobile.chat.manager;

import com.elnoren.core.util.ExceptionUtil;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;

class LogoutRunnable implements Runnable {
    final ChatManager manager;
    final EMCallBack callback;

    LogoutRunnable(ChatManager manager, EMCallBack callback) {
        this.manager = manager;
        this.callback = callback;
    }

    @Override
    public void run() {
        ExceptionUtil.debug("ChatManager", "logout");
        // The true argument is the SDK's unbind-token flag; the logout result arrives on callback.
        EMClient.getInstance().logout(true, callback);
    }
}
