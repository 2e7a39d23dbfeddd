/*
 * Each method forwards straight to android.util.Log, and String.valueOf turns a null message into
 * the text "null" instead of failing.
 */
package com.elnoren.core.util;

import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * The app's logger, over android.util.Log.
 */
public class ExceptionUtil {

    private ExceptionUtil() {
    }

    public static void log(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void error(String tag, String msg, Throwable e) {
        Log.e(tag, String.valueOf(msg), e);
    }

    public static void logError(String tag, String msg, Throwable e) {
        // The trace is folded into the message and no Throwable is passed, so the output is one
        // message.
        error(tag, msg + "\n" + getStackTraceString(e), null);
    }

    public static String getStackTrace(Throwable e) {
        StringWriter writer = new StringWriter();
        if (e != null) {
            e.printStackTrace(new PrintWriter(writer));
        }
        // A null Throwable gives an empty string.
        return writer.toString();
    }

    public static String getStackTraceString(Throwable e) {
        return Log.getStackTraceString(e);
    }
}
