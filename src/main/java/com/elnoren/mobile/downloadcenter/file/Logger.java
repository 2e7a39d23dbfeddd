/*
 * Static log helpers that pass tag and message on to ExceptionUtil, with error calls taking an
 * optional throwable.
 */
package com.elnoren.mobile.downloadcenter.file;

import com.elnoren.core.util.ExceptionUtil;

/**
 * The download center's logger, over the app's.
 */
public class Logger {

    private Logger() {
    }

    public static void d(String tag, String msg) {
        ExceptionUtil.debug(tag, msg);
    }

    public static void e(String tag, String msg) {
        // An error without a cause passes null as the throwable.
        ExceptionUtil.error(tag, msg, null);
    }

    public static void e(String tag, String msg, Throwable e) {
        ExceptionUtil.error(tag, msg, e);
    }
}
