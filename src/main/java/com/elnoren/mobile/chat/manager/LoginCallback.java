/*
 * Receives SDK login results for ChatManager and reposts each one as a runnable on the manager's
 * main-thread handler. The caller's callback therefore runs on the main thread.
 */
package com.elnoren.mobile.chat.manager;

import com.elnoren.core.util.ExceptionUtil;
import com.hyphenate.EMCallBack;

class LoginCallback implements EMCallBack {
    final ChatManager manager;
    final EMCallBack callback;

    LoginCallback(ChatManager manager, EMCallBack callback) {
        this.manager = manager;
        this.callback = callback;
    }

    @Override
    public void onSuccess() {
        this.manager.mainHandler.post(new LoginSuccessTask(this));
    }

    @Override
    public void onProgress(int progress, String status) {
        ExceptionUtil.debug("ChatManager", "登陆聊天服务器中。。。" + progress + " ; " + status);
        // Progress is logged here and then also delivered on the main thread.
        this.manager.mainHandler.post(new LoginProgressRunnable(this, progress, status));
    }

    @Override
    public void onError(int code, String message) {
        ExceptionUtil.debug("ChatManager", "登陆聊天服务器失败！" + message);
        this.manager.mainHandler.post(new LoginErrorRunnable(this, code, message));
    }
}
