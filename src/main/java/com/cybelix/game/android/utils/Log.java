/*
 * Wraps android.util.Log: verbose and debug calls are dropped unless debug is on, and the tagless
 * calls use sTag, which init sets to the package name.
 */
package com.cybelix.game.android.utils;

import android.content.Context;

/**
 * Log wrapper over android.util.Log. Messages with arguments are formatted with String.format;
 * verbose and debug lines are written only when init was given debug=true.
 */
public class Log {
	private static String sTag = "Game";
	/**
	 * True until init runs, so verbose and debug lines are written before it.
	 */
	private static boolean sDebug = true;

	public static void init(Context context, boolean debug) {
		sTag = context.getPackageName();
		sDebug = debug;
	}

	private static String format(String fmt, Object... args) {
		// Without arguments the text is returned untouched, so a literal % in a plain message is
		// never formatted; a null fmt becomes "null".
		if (args == null || args.length == 0 || fmt == null) {
			return String.valueOf(fmt);
		}
		return String.format(fmt, args);
	}

	public static void v(String tag, String fmt, Object... args) {
		if (sDebug) {
			android.util.Log.v(tag, format(fmt, args));
		}
	}

	public static void d(String tag, String fmt, Object... args) {
		if (sDebug) {
			android.util.Log.d(tag, format(fmt, args));
		}
	}

	public static void i(String msg) {
		android.util.Log.i(sTag, String.valueOf(msg));
	}

	public static void i(String tag, String fmt, Object... args) {
		android.util.Log.i(tag, format(fmt, args));
	}

	public static void w(String tag, String fmt, Object... args) {
		android.util.Log.w(tag, format(fmt, args));
	}

	public static void w(String tag, Throwable tr) {
		android.util.Log.w(tag, tr);
	}

	public static void w(Throwable tr) {
		android.util.Log.w(sTag, tr);
	}

	public static void e(String tag, String msg) {
		android.util.Log.e(tag, String.valueOf(msg));
	}

	public static void e(String tag, String msg, Throwable tr) {
		android.util.Log.e(tag, String.valueOf(msg), tr);
	}

	public static void e(String tag, Throwable tr) {
		// The throwable's toString serves as the message, followed by its stack trace.
		android.util.Log.e(tag, String.valueOf(tr), tr);
	}

	public static void e(Throwable tr) {
		android.util.Log.e(sTag, String.valueOf(tr), tr);
	}

	public static String getStackTraceString(Throwable tr) {
		return android.util.Log.getStackTraceString(tr);
	}
}
