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

	static void setappkey4Preference(Context context, String appKey) {
		getPreference(context).edit().putString(KEY_APPKEY, appKey).commit();
	}

	static String getappkeyFromPreference(Context context) {
		return getPreference(context).getString(KEY_APPKEY, null);
	}

	static void setChannalID4Preference(Context context, int channelId) {
		getPreference(context).edit().putInt(KEY_CHANNEL, channelId).commit();
	}

	/**
	 * -1 when no channel was stored.
	 */
	static int getChannalIDFromPreference(Context context) {
		return getPreference(context).getInt(KEY_CHANNEL, -1);
	}

	/**
	 * 1 until setFirst2zero4Preference has run once.
	 */
	static int getFirstFromPreference(Context context) {
		return getPreference(context).getInt(KEY_FIRST, 1);
	}

	static void setFirst2zero4Preference(Context context) {
		getPreference(context).edit().putInt(KEY_FIRST, 0).commit();
	}
}
