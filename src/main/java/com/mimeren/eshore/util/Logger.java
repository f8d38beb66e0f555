/*
 * Static logging front end that writes every message under one fixed Android tag. It prefixes the
 * caller's tag or class name and drops messages whose priority falls below the static level.
 */
package com.mimeren.eshore.util;

import android.util.Log;

public class Logger {
	
	// 0 logs verbose and up, 1 debug and up, 2 info only
	private static int level = 0;

	private static String logTag = "contoso.market";

	public static int getLevel() {
		return level;
	}

	private static String tagFor(Class<?> cls) {
		if (cls == null) {
			// A null class gives no prefix instead of failing.
			return "";
		}

		String header = "[" + cls.getSimpleName() + "] ";

		return header;
	}

	public static void infoWithClass(Class<?> cls, String msg) {
		infoWithClassAndThrowable(cls, msg, null);
	}

	public static void infoWithClassAndThrowable(Class<?> cls, String msg, Throwable throwable) {
		// Passes at levels 0 to 2, so info is the only priority still logged at level 2.
		if (2 >= level) {
			if (msg != null) {
				Log.i(logTag, tagFor(cls) + " Line: " + getCallerLine() + " : " + msg);
			}
			if (throwable != null) {
				Log.i(logTag, tagFor(cls) + " Line: " + getCallerLine() + " : " + throwable.toString());
			}
		}
	}

	private static int getCallerLine() {
		StackTraceElement e[] = Thread.currentThread().getStackTrace();
		return e[5].getLineNumber();
	}

	public static void info(String tag, String msg) {
		if (2 >= level) {
			Log.i(logTag, tag + "->" + msg);
		}
	}

	public static void debug(String tag, String msg) {
		if (1 >= level) {
			Log.d(logTag, tag + "->" + msg);
		}
	}

	public static void verbose(String tag, String msg) {
		// Verbose output appears only at level 0.
		if (level <= 0) {
			Log.v(logTag, tag + "->" + msg);
		}
	}

}
