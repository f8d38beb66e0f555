/*
 * Lazily created, process-wide single instance using double-checked locking; saveStateAsync has an
 * empty body, so calling it does nothing.
 */
package com.cybelix.game.android.crashreporter;

public class NativeCrashStateHandler {
	private static final String TAG = "NativeCrashStateHandler";
	/**
	 * volatile, so a thread that sees a non-null reference also sees a fully constructed object.
	 */
	private static volatile NativeCrashStateHandler sInstance;

	private NativeCrashStateHandler() {
		super();
	}
	
	public static NativeCrashStateHandler getInstance() {
		if (sInstance == null) {
			synchronized (NativeCrashStateHandler.class) {
				if (sInstance == null) {
					sInstance = new NativeCrashStateHandler();
				}
			}
		}
		
		return sInstance;
	}

	public void saveStateAsync() {
	}
}
