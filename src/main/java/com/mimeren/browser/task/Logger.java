/*
 * Thin static wrappers over android.util.Log at debug, info, warn and error level, using either
 * the fixed tag "browser" or a tag the caller gives.
 */
package com.mimeren.browser.task;

import android.util.Log;

/**
 * android.util.Log wrapper. A message is formatted with String.format only when arguments are
 * given, so a lone '%' in a plain message is printed as is.
 */
public class Logger {
    private static final String TAG = "browser";

    public static void debug(String msg) {
        // String.valueOf logs a null message as the text "null".
        Log.d(TAG, String.valueOf(msg));
    }

    public static void debug(String tag, String fmt, Object... args) {
        Log.d(tag, format(fmt, args));
    }

    public static void info(String tag, String fmt, Object... args) {
        Log.i(tag, format(fmt, args));
    }

    public static void warn(Throwable t) {
        Log.w(TAG, t);
    }

    public static void error(Throwable t) {
        // The log message is the throwable's toString, and the stack trace follows it.
        Log.e(TAG, String.valueOf(t), t);
    }

    public static void error(String tag, Throwable t) {
        Log.e(tag, String.valueOf(t), t);
    }

    public static void error(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void error(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    private static String format(String fmt, Object... args) {
        // A null fmt given without arguments logs the text "null".
        if (args == null || args.length == 0) {
            return String.valueOf(fmt);
        }
        return String.format(fmt, args);
    }
}
