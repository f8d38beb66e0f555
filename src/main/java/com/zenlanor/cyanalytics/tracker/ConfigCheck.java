/*
 * Resolves the endpoint URLs the tracker posts to. Each getter first looks up a URL stored under
 * its own key in the private "CheckConfig" SharedPreferences and falls back to a default built
 * from a base host. setMode replaces those defaults from a CyAnalyticsMode, so it changes a
 * getter's result only when no value is stored under that key.
 */
package com.zenlanor.cyanalytics.tracker;

import android.content.Context;
import android.content.SharedPreferences;

class ConfigCheck {

	private static final String PREF_NAME = "CheckConfig";

	private static final String URLS_CONFIG_NAME = "config";
	private static final String URLS_TIME_NAME = "time";
	private static final String URLS_BATCH_NAME = "batch";
	private static final String URLS_OTHER_NAME = "othersGetDname";
	private static final String URLS_PUSH_NAME = "push";
	private static final String URLS_CLICK_NAME = "click";

	private static String BASE_REPORT_IP = "http://report.analytics.example";
	private static String BASE_PUSH_IP = "http://push.analytics.example";
	/**
	 * 配置提供者服务接口url
	 */
	private static String DEFAULT_CONFIG_URL = BASE_REPORT_IP + "/log/config";

	/**
	 * 时间提供者服务接口url
	 */
	private static String DEFAULT_TIME_URL = BASE_REPORT_IP + "/log/time";

	/**
	 * 分析服务接口url
	 */
	private static String DEFAULT_BATCH_URL = BASE_REPORT_IP + "/log/batch";

	private static String DEFAULT_OTHER_URL = BASE_REPORT_IP + "/log/otherd";

	private static String DEFAULT_PUSH_CLICK_URL = BASE_PUSH_IP + "/batch";

	private static String DEFAULT_PUSH_REGISTER_URL = BASE_PUSH_IP + "/register";

	/**
	 * Rebuilds every default from the mode's report and push bases. Since each getter reads its
	 * default at call time, later calls see the new URLs without any restart.
	 */
	static void setMode(CYAnalyticsTracker.CyAnalyticsMode mode) {

		BASE_REPORT_IP = mode.getReportIP();
		DEFAULT_CONFIG_URL = mode.getReportIP() + "/log/config";

		DEFAULT_TIME_URL = mode.getReportIP() + "/log/time";

		DEFAULT_BATCH_URL = mode.getReportIP() + "/log/batch";

		DEFAULT_OTHER_URL = mode.getReportIP() + "/log/otherd";

		DEFAULT_PUSH_REGISTER_URL = mode.getPushIP() + "/register";

		DEFAULT_PUSH_CLICK_URL = mode.getPushIP() + "/batch";
	}

	public static String getConfigURL(Context context) {
		SharedPreferences sharedPreferences = getPreference(context);

		return sharedPreferences.getString(URLS_CONFIG_NAME, DEFAULT_CONFIG_URL);
	}

	public static String getTimeURL(Context context) {
		SharedPreferences sharedPreferences = getPreference(context);

		return sharedPreferences.getString(URLS_TIME_NAME, DEFAULT_TIME_URL);
	}

	public static String getBatchURL(Context context) {
		SharedPreferences sharedPreferences = getPreference(context);

		return sharedPreferences.getString(URLS_BATCH_NAME, DEFAULT_BATCH_URL);
	}

	// dname url
	public static String getOthersGetDnameURL(Context context) {
		SharedPreferences sharedPreferences = getPreference(context);

		return sharedPreferences.getString(URLS_OTHER_NAME, DEFAULT_OTHER_URL);
	}

	// register url
	public static String getPushRegisterURL(Context context) {
		SharedPreferences sharedPreferences = getPreference(context);

		// The register URL is looked up under the key "push".
		return sharedPreferences.getString(URLS_PUSH_NAME, DEFAULT_PUSH_REGISTER_URL);
	}

	// push click url
	public static String getPushClickURL(Context context) {
		SharedPreferences sharedPreferences = getPreference(context);

		return sharedPreferences.getString(URLS_CLICK_NAME, DEFAULT_PUSH_CLICK_URL);
	}

	/**
	 * Opens the same private preference file on every call, so a stored URL takes effect on the
	 * next getter call without any caching here.
	 */
	private static SharedPreferences getPreference(Context context) {
		return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
	}

}
