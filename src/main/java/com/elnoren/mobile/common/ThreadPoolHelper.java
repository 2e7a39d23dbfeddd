/*
 * Builds a ThreadPoolExecutor whose work queue is an unbounded LinkedBlockingQueue.
 */
package com.elnoren.mobile.common;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ThreadPoolHelper {

    private ThreadPoolHelper() {
    }

    public static ThreadPoolExecutor newExecutor(int coreSize, int maxSize, int keepAliveSeconds) {
        // With an unbounded queue the pool never grows past coreSize: extra tasks wait in the
        // queue instead of starting threads up to maxSize.
        return new ThreadPoolExecutor(coreSize, maxSize, keepAliveSeconds, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>());
    }
}
