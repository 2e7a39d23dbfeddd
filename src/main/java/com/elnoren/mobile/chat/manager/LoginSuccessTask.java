/*
 * Runs on the main thread after a successful login. It calls the caller's callback when one was
 * given, reloads local caches and then posts a ChatSyncEvent.
 */
package com.elnoren.mobile.chat.manager;

import com.elnoren.core.util.ExceptionUtil;
import com.elnoren.mobile.chat.event.ChatSyncEvent;

import org.greenrobot.eventbus.EventBus;

class LoginSuccessTask implements Runnable {
    final LoginCallback callback;

    LoginSuccessTask(LoginCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        ExceptionUtil.debug("ChatManager", "登陆聊天服务器成功！");
        if (this.callback.callback != null) {
            this.callback.callback.onSuccess();
        }
        this.callback.manager.loadLocalCaches();
        EventBus.getDefault().post(new ChatSyncEvent());
    }
}
