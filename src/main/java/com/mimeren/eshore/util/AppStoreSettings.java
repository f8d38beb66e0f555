/*
 * Keeps app-store settings in a private shared-preferences file behind one lazily built,
 * process-wide instance. Callers pair each should* check with its mark* call: the check compares
 * the stored timestamp with the current time, and the mark stores the current time, so the check
 * stays false until the interval passes again.
 */
package com.mimeren.eshore.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;

public class AppStoreSettings {
	
	private static final String logTag = AppStoreSettings.class.getSimpleName();
	
	/**
	 * Volatile so that the double-checked locking in getInstance hands other threads a fully built
	 * instance.
	 */
	private static volatile AppStoreSettings instance = null;
	
	private Context context = null;
	private SharedPreferences prefs = null;

	public static volatile boolean debugEnabled = false;
	private volatile long updateInterval = 86400000L;
	
	private volatile ArrayList<BasicNameValuePair> cachedParams = null;
	
	private AppStoreSettings(Context context) {
		// Holding the application context rather than the caller's context keeps the singleton
		// from pinning an activity.
		this.context = context.getApplicationContext();
		
		String name = "CtAppStoreSettings.pref";
		prefs = this.context.getSharedPreferences(name, Context.MODE_PRIVATE);
	}
	
	public static AppStoreSettings getInstance(Context context) {
		if (instance == null) {
			synchronized (AppStoreSettings.class) {
				if (instance == null) {
					instance = new AppStoreSettings(context);
				}
			}
		}
		
		return instance;
	}

	public int getUpdateOftenUse() {
		return prefs.getInt("update_often_use", 4);
	}

	public void setUpdateOftenUse(int count) {
		prefs.edit().putInt("update_often_use", count).commit();
	}
	
	public boolean shouldAutoCheckUpdate() {
		long lastTime = prefs.getLong("auto_check_client_update_time", 0);
		long now = System.currentTimeMillis();
		// 43200000 ms is 12 hours. A missing key reads as 0, so the first call is true, and
		// Math.abs makes a clock set back by over 12 hours count as due too.
		boolean greaterThanInterval = Math.abs(now - lastTime) > 43200000L;
		return greaterThanInterval;
	}
	
	public void markAutoCheckUpdate() {
		long now = System.currentTimeMillis();
		prefs.edit().putLong("auto_check_client_update_time", now).commit();
	}

	public boolean shouldNotifyClientUpdate() {
		long lastTime = prefs.getLong("notify_client_update_time", 0);
		long now = System.currentTimeMillis();
		// 86400000 ms is 24 hours, checked the same way as the auto-check interval.
		boolean greaterThanInterval = Math.abs(now - lastTime) > 86400000L;
		return greaterThanInterval;
	}

	public void markNotifyClientUpdate() {
		long now = System.currentTimeMillis();
		prefs.edit().putLong("notify_client_update_time", now).commit();
	}

	public long getUpdateInterval() {
		return updateInterval;
	}

	public ArrayList<BasicNameValuePair> getCachedParams() {
		return cachedParams;
	}
	
}
