/*
 * Produces bounded error text: a Throwable becomes its stack trace string and any text is cut to
 * its first MAX_LENGTH characters.
 */
package com.lorviren.util;

import android.content.Context;
import android.util.Log;

/**
 * Turns an error into the label of an error event: the stack trace, cut to a bounded length.
 */
public class ErrorFormatter {
	private static final int MAX_LENGTH = 2048;

	/**
	 * The context is not used; each call returns a new stateless formatter.
	 */
	public static ErrorFormatter create(Context context) {
		return new ErrorFormatter();
	}

	public String format(Throwable t) {
		return format(Log.getStackTraceString(t));
	}

	public String format(String error) {
		if (error == null) {
			return "";
		}
		// e.g. a 3000-character trace keeps characters 0 to 2047.
		return error.length() > MAX_LENGTH ? error.substring(0, MAX_LENGTH) : error;
	}
}
