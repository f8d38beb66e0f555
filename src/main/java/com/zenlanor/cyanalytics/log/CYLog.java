/*
 * A thin wrapper over android.util.Log with one process-wide debug switch held in a static flag.
 * setDebug affects every later i and d call.
 */
package com.zenlanor.cyanalytics.log;

import android.util.Log;

/**
 * Log of the SDK: errors are always written, info and debug only when debug is on.
 */
public class CYLog {
	private static boolean sDebug = false;

	public static boolean isDebug() {
		return sDebug;
	}

	public static void setDebug(boolean debug) {
		sDebug = debug;
	}

	public static void e(String tag, String msg) {
		// String.valueOf turns a null message into the text "null".
		Log.e(tag, String.valueOf(msg));
	}

	public static void i(String tag, String msg) {
		if (sDebug) {
			Log.i(tag, String.valueOf(msg));
		}
	}

	public static void d(String tag, String msg) {
		if (sDebug) {
			Log.d(tag, String.valueOf(msg));
		}
	}

	public static void printStackTrace(Throwable e) {
		if (e != null) {
			// Logged at error level whether or not debug is on. A null throwable logs nothing.
			Log.e("CYLog", Log.getStackTraceString(e));
		}
	}
}
