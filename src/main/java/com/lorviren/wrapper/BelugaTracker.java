/*
 * Static entry points that forward lifecycle and event calls to the LorviRenAnalytics singleton
 * once initBeluga has stored the app id and channel and initialized it.
 */
package com.lorviren.wrapper;

import android.content.Context;

import com.lorviren.LorviRenAnalytics;
import com.lorviren.UserConfig;

/**
 * Static facade the app calls. Calls made before initBeluga are dropped.
 */
public class BelugaTracker {
	/**
	 * volatile so that a flag set on one thread is seen by the forwarding calls on other threads.
	 */
	private static volatile boolean sInited = false;

	public static void initBeluga(Context context, String appId, String channel) {
		LorviRenAnalytics.setUserConfig(new UserConfig(appId, channel));
		LorviRenAnalytics.init(context);
		// Set last, so the guard opens only after setUserConfig and init have returned; if init
		// throws, every later call stays a no-op.
		sInited = true;
	}

	public static void onCreat(Context context) {
		if (sInited) {
			LorviRenAnalytics.getInstance().onCreate(context);
		}
	}

	public static void onPause(Context context) {
		if (sInited) {
			LorviRenAnalytics.getInstance().onPause(context);
		}
	}

	public static void onResume(Context context) {
		if (sInited) {
			LorviRenAnalytics.getInstance().onResume(context);
		}
	}

	public static void trackEvent(String category, String action, String label) {
		if (sInited) {
			LorviRenAnalytics.getInstance().trackEvent(category, action, label);
		}
	}

	public static void trackEvent(String category, String action, String label, int value) {
		if (sInited) {
			LorviRenAnalytics.getInstance().trackEvent(category, action, label, value);
		}
	}
}
