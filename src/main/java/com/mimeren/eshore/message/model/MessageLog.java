/*
 * Gates push-command log lines behind a volatile static flag, so a switch made from any thread
 * applies to later calls.
 */
package com.mimeren.eshore.message.model;

import com.mimeren.eshore.util.Logger;

/**
 * Message-level logging of the push commands, off unless the settings bundle turns it on.
 */
public class MessageLog {

	private static volatile boolean logEnabled = false;

	public static void setLogEnabled(boolean enabled) {
		logEnabled = enabled;
	}

	static void log(String tag, String msg) {
		if (logEnabled) {
			Logger.info(tag, msg);
		}
	}
}
