// Stand-in for the IM SDK's client: the session, its listeners and managers, in memory.
package com.hyphenate.chat;

import android.content.Context;
import android.text.TextUtils;

import com.hyphenate.EMCallBack;
import com.hyphenate.EMConnectionListener;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class EMClient {
    private static EMClient instance;
    private final EMChatManager chatManager = new EMChatManager();
    private final EMGroupManager groupManager = new EMGroupManager();
    private final List<EMConnectionListener> connectionListeners = new CopyOnWriteArrayList<>();
    private EMOptions options;
    private volatile String currentUser;
    private volatile boolean connected;

    public static synchronized EMClient getInstance() {
        if (instance == null) {
            instance = new EMClient();
        }
        return instance;
    }

    public void init(Context context, EMOptions options) {
        this.options = options;
        if (options.mipushAppId != null) {
            MiPushClient.registerPush(context, options.mipushAppId, options.mipushAppKey);
        }
    }

    /**
     * Empty here, whereas in the SDK this switches debug logging on or off.
     */
    public void setDebugMode(boolean debugMode) {
    }

    public EMChatManager chatManager() {
        return chatManager;
    }

    public EMGroupManager groupManager() {
        return groupManager;
    }

    public void addConnectionListener(EMConnectionListener listener) {
        connectionListeners.add(listener);
    }

    public boolean isLoggedInBefore() {
        return currentUser != null;
    }

    public String getCurrentUser() {
        return currentUser;
    }

    public boolean isConnected() {
        return connected;
    }

    /**
     * Unlike the SDK, no server checks the account: after init, any non-empty name and password
     * succeed.
     */
    public void login(String username, String password, EMCallBack callback) {
        if (options == null || TextUtils.isEmpty(username) || TextUtils.isEmpty(password)) {
            callback.onError(202, "user authentication failed");
            return;
        }
        synchronized (this) {
            currentUser = username;
            connected = true;
        }
        callback.onSuccess();
        for (EMConnectionListener listener : connectionListeners) {
            listener.onConnected();
        }
    }

    /**
     * unbindToken is ignored here, whereas the SDK uses it to unbind the push token.
     */
    public void logout(boolean unbindToken, EMCallBack callback) {
        synchronized (this) {
            currentUser = null;
            connected = false;
        }
        if (callback != null) {
            callback.onSuccess();
        }
    }

    /** The server side, e.g. 206: signed in elsewhere. */
    public void disconnect(int errorCode) {
        connected = false;
        for (EMConnectionListener listener : connectionListeners) {
            listener.onDisconnected(errorCode);
        }
    }
}
