/*
 * On each network change, logs in to IM again through ChatManager.login with a null callback, but
 * only when NetworkUtils reports the network available; losing the network does nothing.
 */
package com.elnoren.mobile.chat.manager;

import android.content.Context;

import com.elnoren.mobile.chat.util.ImHelper;
import com.fanzhou.util.NetworkUtils;

/**
 * Logs in again when the network comes back.
 */
class HelperCallback implements ImHelper.Callback {
    final ChatManager manager;
    final Context context;

    HelperCallback(ChatManager manager, Context context) {
        this.manager = manager;
        this.context = context;
    }

    @Override
    public void onNetworkChanged() {
        if (NetworkUtils.isAvailable(context)) {
            manager.login(null);
        }
    }
}
