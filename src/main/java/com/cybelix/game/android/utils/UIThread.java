/*
 * Builds one Handler on the main looper the first time it is needed, and every post goes through
 * that Handler.
 */
package com.cybelix.game.android.utils;

import android.os.Handler;
import android.os.Looper;

/**
 * Posts work to the main (UI) thread.
 */
public class UIThread {
	private static Handler sHandler;

	/**
	 * Synchronized so that two first calls on different threads still create only one Handler.
	 */
	public static synchronized void init() {
		if (sHandler == null) {
			sHandler = new Handler(Looper.getMainLooper());
		}
	}

	public static void run(Runnable runnable) {
		init();
		sHandler.post(runnable);
	}

	public static void runDelayed(Runnable runnable, long delayMillis) {
		init();
		sHandler.postDelayed(runnable, delayMillis);
	}
}
