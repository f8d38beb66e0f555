/*
 * Keeps one process-wide ContextWrapper around the context passed to init, so code without a
 * context at hand can reach application services through getInstance.
 */
package com.cybelix.game.android;

import android.content.Context;
import android.content.ContextWrapper;

/**
 * The application context, reachable from anywhere once the Application has called init.
 */
public class AppContext extends ContextWrapper {
	private static AppContext sInstance;

	private AppContext(Context base) {
		super(base);
	}

	public static void init(Context context) {
		sInstance = new AppContext(context);
	}

	public static AppContext getInstance() {
		// Null until init has run.
		return sInstance;
	}

	public CharSequence getAppLabel() {
		return getApplicationInfo().loadLabel(getPackageManager());
	}
}
