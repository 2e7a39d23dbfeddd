/*
 * Writes errors to Android's log; error forwards to e, and a null message is logged as the text
 * "null".
 */
package com.elnoren.email.utils;

/**
 * The mail code's logger.
 */
public class Log {

	private Log() {}

	public static void e(String tag, String msg) {
		android.util.Log.e(tag, String.valueOf(msg));
	}

	public static void error(String tag, String msg) {
		e(tag, msg);
	}
}
