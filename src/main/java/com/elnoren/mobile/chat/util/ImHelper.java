/*
 * On init, registers a receiver for connectivity broadcasts and forwards each change to whatever
 * callback is set at that moment, so the callback may be set before or after init.
 */
package com.elnoren.mobile.chat.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

/**
 * Watches the network for the IM code and tells its callback on each later change.
 */
public class ImHelper {
    private Callback callback;

    public interface Callback {
        void onNetworkChanged();
    }

    public void init(Context context) {
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The sticky broadcast delivered at registration reports the current state rather
                // than a change, so it is skipped.
                if (callback != null && !isInitialStickyBroadcast()) {
                    callback.onNetworkChanged();
                }
            }
        }, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }
}
