/*
 * Calls ChatManager.init with the stored context when the runnable is run.
 */
package com.elnoren.mobile.chat.manager;

import android.content.Context;

class InitRunnable implements Runnable {
    final ChatManager manager;
    final Context context;

    InitRunnable(ChatManager manager, Context context) {
        this.manager = manager;
        this.context = context;
    }

    @Override
    public void run() {
        manager.init(context);
    }
}
