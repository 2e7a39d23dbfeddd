/*
 * Acts as the callback of a logout. Once the logout succeeds, it runs the manager's internal login
 * with the caller's callback and force flag. A failed logout goes straight to the caller's
 * callback, and progress reports are dropped.
 */
package com.elnoren.mobile.chat.manager;

import com.hyphenate.EMCallBack;

class LogoutThenLoginCallback implements EMCallBack {
    final ChatManager manager;
    final EMCallBack callback;
    final boolean forceLogout;

    LogoutThenLoginCallback(ChatManager manager, EMCallBack callback, boolean forceLogout) {
        this.manager = manager;
        this.callback = callback;
        this.forceLogout = forceLogout;
    }

    @Override
    public void onSuccess() {
        manager.loginInternal(callback, forceLogout);
    }

    @Override
    public void onError(int code, String error) {
        // With a null caller callback, a failed logout is reported nowhere.
        if (callback != null) {
            callback.onError(code, error);
        }
    }

    @Override
    public void onProgress(int progress, String status) {
    }
}
