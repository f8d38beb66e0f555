/*
 * Static wrapper over android.util.Log; one static flag, false until setDebugEnabled(true), gates
 * the debug and info levels.
 */
package com.lorviren.util;

import android.util.Log;

/**
 * Log of the Beluga tracker: errors are always written, info and debug only when enabled.
 */
public class Logger {
	private static boolean debugEnabled = false;

	public static void setDebugEnabled(boolean enabled) {
		debugEnabled = enabled;
	}

	public static void debug(String tag, String msg) {
		if (debugEnabled) {
			// String.valueOf turns a null message into the text "null" before it reaches Log.
			Log.d(tag, String.valueOf(msg));
		}
	}

	public static void info(String tag, String msg) {
		if (debugEnabled) {
			Log.i(tag, String.valueOf(msg));
		}
	}

	public static void error(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}
}
