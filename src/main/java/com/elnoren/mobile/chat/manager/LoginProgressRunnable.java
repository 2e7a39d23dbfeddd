/*
 * Hands one progress value and status text to the listener held by the given LoginCallback when
 * run, doing nothing if that listener is null.
 */
package com.elnoren.mobile.chat.manager;

class LoginProgressRunnable implements Runnable {
    final LoginCallback callback;
    final int progress;
    final String status;

    LoginProgressRunnable(LoginCallback callback, int progress, String status) {
        this.callback = callback;
        this.progress = progress;
        this.status = status;
    }

    @Override
    public void run() {
        // The listener is read at run time, so one cleared before this runs gets nothing.
        if (callback.callback != null) {
            callback.callback.onProgress(progress, status);
        }
    }
}
