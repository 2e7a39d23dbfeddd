/*
 * When run, logs the listener's manager in again with no callback and the force flag set.
 */
package com.elnoren.mobile.chat.manager;

class ReconnectRunnable implements Runnable {
    final ImConnectionListener listener;

    ReconnectRunnable(ImConnectionListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.manager.loginInternal(null, true);
    }
}
