/*
 * Static helpers over one private SharedPreferences file that holds the app key, the channel id
 * and a first-launch flag. Writes use commit, which writes to disk before returning, so a value is
 * stored by the time the call ends.
 */
package com.zenlanor.cyanalytics.tracker;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * App key, channel and first-launch flag of the tracker, kept in preferences so the tracker can be
 * rebuilt after a restart.
 */
class InfoManager {
	private static final String PREF_NAME = "CYAnalyticsInfo";
	private static final String KEY_APPKEY = "appkey";
	private static final String KEY_CHANNEL = "channelId";
	private static final String KEY_FIRST = "first";

	private static SharedPreferences getPreference(Context context) {
		return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
	}

	static void saveAppKey(Context context, String appKey) {
		getPreference(context).edit().putString(KEY_APPKEY, appKey).commit();
	}

	/**
	 * Returns null when no key has been saved.
	 */
	static String getAppKey(Context context) {
		return getPreference(context).getString(KEY_APPKEY, null);
	}

	static void saveChannelId(Context context, int channelId) {
		getPreference(context).edit().putInt(KEY_CHANNEL, channelId).commit();
	}

	/**
	 * -1 when no channel was stored.
	 */
	static int getChannelId(Context context) {
		return getPreference(context).getInt(KEY_CHANNEL, -1);
	}

	/**
	 * 1 until clearFirst has run once.
	 */
	static int getFirst(Context context) {
		// Reading leaves the flag as it is; only clearFirst sets it to 0.
		return getPreference(context).getInt(KEY_FIRST, 1);
	}

	static void clearFirst(Context context) {
		getPreference(context).edit().putInt(KEY_FIRST, 0).commit();
	}
}
