// Stand-in for the IM SDK's connection listener (the real SDK needs native libraries).
package com.hyphenate;

public interface EMConnectionListener {
    void onConnected();

    void onDisconnected(int errorCode);
}
