package com.elnoren.email.listener;

/**
 * Told when the mail counters have changed.
 */
public interface MessageListener {
    void onRefresh();
}
