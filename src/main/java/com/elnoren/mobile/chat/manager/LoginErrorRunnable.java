/*
 * Passes a login failure's code and message to the user callback held in the LoginCallback, and
 * does nothing when that callback is null.
 */
package com.elnoren.mobile.chat.manager;

class LoginErrorRunnable implements Runnable {
    final LoginCallback callback;
    final int code;
    final String message;

    LoginErrorRunnable(LoginCallback callback, int code, String message) {
        this.callback = callback;
        this.code = code;
        this.message = message;
    }

    @Override
    public void run() {
        if (callback.callback != null) {
            callback.callback.onError(code, message);
        }
    }
}
