/*
 * Keeps per-tracker state in a private SharedPreferences file named by the MD5 hex of the
 * constructor's argument, alongside static helpers for preferences, manifest meta-data and package
 * version lookups. Every preference access goes through getPreferences, which returns null for a
 * null context or empty file name; the get helpers then return "" or 0 and the put helpers return
 * false. Instance methods pair save and get calls on fixed keys for the activation flag, last
 * version, last active date, last session time and accumulated duration.
 */
package com.lorviren;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.lorviren.util.Logger;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class ApkUtil {
	/**
	 * Always replaced in the only constructor by md5Hex of the given name.
	 */
	private String prefsName = "beluga";

	/**
	 * Returns the 16-byte MD5 digest of buffer, or null if it cannot be computed; failures are
	 * only printed.
	 */
	private static byte[] md5Digest(byte[] buffer) {

		byte[] digest = null;
		MessageDigest mdInst;
		try {
			mdInst = MessageDigest.getInstance("MD5");
			mdInst.update(buffer);
			digest = mdInst.digest();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return digest;
	}

	/**
	 * A null or empty name gives a null hash, so getPreferences returns null, every instance
	 * getter yields its default and every setter returns false.
	 */
	public ApkUtil(String prefsName) {
		this.prefsName = ApkUtil.md5Hex(prefsName);
	}

	public static String getStringPref(Context context, String prefsFile, String key) {
		SharedPreferences prefs = getPreferences(context, prefsFile);
		if (prefs == null) {
			return "";
		}

		return prefs.getString(key, "");
	}

	public static SharedPreferences getPreferences(Context context, String prefsFile) {
		if (context == null || TextUtils.isEmpty(prefsFile)) {
			return null;
		}
		Context appContext = context.getApplicationContext();
		// Uses the application context, so callers passing any context reach the same file; the
		// put helpers commit synchronously and return commit's result.
		return appContext.getSharedPreferences(prefsFile, Context.MODE_PRIVATE);
	}

	public final boolean isActivated(Context appContext) {
		SharedPreferences prefs = getPreferences(appContext, this.prefsName);
		return prefs != null ? prefs.getBoolean("ia", false) : false;
	}

	/**
	 * Returns 32 lowercase hex digits, two per digest byte; "%02x" prints a byte as unsigned, so
	 * -1 becomes "ff" and 10 becomes "0a". Returns null for null or empty text or when no digest
	 * is produced.
	 */
	public static String md5Hex(String text) {
		if (TextUtils.isEmpty(text))
			return null;

		String md5Out = null;
		try {
			byte[] buffer = text.getBytes("utf-8");
			if (buffer == null) {
				return null;
			}

			byte[] result = ApkUtil.md5Digest(buffer);
			if (result != null) {
				StringBuilder sb = new StringBuilder();
				for (byte b : result) {
					sb.append(String.format("%02x", b));
				}

				md5Out = sb.toString();
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return md5Out;
	}

	public final boolean markActivated(Context appContext) {
		SharedPreferences prefs = getPreferences(appContext, this.prefsName);
		if (prefs == null)
			return false;

		boolean result = false;
		SharedPreferences.Editor settings = prefs.edit();
		settings.putBoolean("ia", true);
		result = settings.commit();
		return result;
	}

	/**
	 * Zero doubles as "not recorded", both for a missing key and when no preferences are
	 * available.
	 */
	private static long getLongPref(Context context, String prefsFile, String key) {
		SharedPreferences prefs = getPreferences(context, prefsFile);
		if (prefs == null) {
			return 0;
		}
		return prefs.getLong(key, 0);
	}

	public final boolean setLastVersion(Context context, int versionNum) {
		// Zero or negative versions, such as the 0 getVersionCode returns on lookup failure, are
		// rejected and the stored value is kept.
		if (versionNum <= 0)
			return false;

		SharedPreferences prefs = getPreferences(context, prefsName);
		if (prefs == null)
			return false;
		SharedPreferences.Editor settings = prefs.edit();
		settings.putInt("lv", versionNum);
		return settings.commit();
	}

	public final int getLastVersion(Context context, int defaultValue) {
		SharedPreferences prefs = getPreferences(context, this.prefsName);
		// The caller's default means no version has been recorded yet.
		return prefs != null ? prefs.getInt("lv", defaultValue) : defaultValue;
	}

	public static boolean putStringPref(Context context, String prefsFile, String key, String value) {
		SharedPreferences prefs = getPreferences(context, prefsFile);
		if (prefs == null) {
			return false;
		}
		SharedPreferences.Editor settings = prefs.edit();
		settings.putString(key, value);
		return settings.commit();
	}

	public final boolean saveLastActiveDate(Context context, String dateString) {
		if (TextUtils.isEmpty(dateString)) {
			return false;
		}

		return ApkUtil.putStringPref(context, this.prefsName, "lad", dateString);
	}

	public final String getLastActiveDate(Context context) {
		return ApkUtil.getStringPref(context, this.prefsName, "lad");
	}
	
	public final boolean saveLastSessionTime(Context context, long time){
		return putLongPref(context, this.prefsName, "lst", time);
	}

	public final long getLastSessionTime(Context context) {
		return getLongPref(context, this.prefsName, "lst");
	}
	
	public final boolean saveDuration(Context context, long duration){
		return putLongPref(context, this.prefsName, "duration", duration);
	}
	
	private static boolean putLongPref(Context context, String prefsFile, String key, long time) {
		SharedPreferences prefs = getPreferences(context, prefsFile);
		if (prefs == null) {
			return false;
		}
		SharedPreferences.Editor settings = prefs.edit();
		settings.putLong(key, time);
		return settings.commit();
	}

	public final long getDuration(Context context) {
		return getLongPref(context, this.prefsName, "duration");
	}

	public static String getPackageName(Context context) {
		return resolvePackageName(context, false);
	}

	/**
	 * Returns null for a null context, otherwise the context's own package name.
	 */
	private static String resolvePackageName(Context appContext, boolean unusedFlag) {

		String packageName = null;
		if (appContext != null) {
			packageName = appContext.getPackageName();
		}
		return packageName;
	}

	/**
	 * Returns "" rather than null when the context or tag is missing, the key is absent, its value
	 * is not a string (Bundle.getString then yields null) or the lookup throws; only a non-empty
	 * string is passed back.
	 */
	public static String getMetaDataString(Context context, String tagName) {
		Logger.debug("ApkUtil", "[getStringFromMetaData] tag : " + tagName);
		String tagValue = "";
		if (context == null) {
			Logger.debug("ApkUtil", "[getStringFromMetaData] context is null . ");
			return tagValue;
		}

		if (TextUtils.isEmpty(tagName)) {
			return tagValue;
		}

		try {
			ApplicationInfo appInfo;
			appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			// metaData is null when the manifest declares none; the NullPointerException falls to
			// the catch and "" is returned.
			tagValue = appInfo.metaData.getString(tagName);
			Logger.debug("ApkUtil", "[getStringFromMetaData] tag value : " + tagValue);
			if (TextUtils.isEmpty(tagValue)) {
				tagValue = "";
			}
		} catch (Exception e) {
			Logger.error("ApkUtil", e.toString());
		}
		return tagValue;
	}

	/**
	 * The context must be non-null; a missing package yields 0, which setLastVersion refuses to
	 * store.
	 */
	public static int getVersionCode(Context context) {
		int versionCode = 0;
		String pkgName = context.getPackageName();
		PackageManager pkgManager = context.getPackageManager();
		try {
			PackageInfo pkgInfo = pkgManager.getPackageInfo(pkgName, PackageManager.GET_UNINSTALLED_PACKAGES);
			if (pkgInfo != null) {
				versionCode = pkgInfo.versionCode;
			}
		} catch (PackageManager.NameNotFoundException e) {
			Logger.info("ApkUtil", "[getVersionCode] " + e.getMessage());
		}

		Logger.info("ApkUtil", "[getVersionCode] versionCode: " + versionCode);

		return versionCode;
	}

	public static String getVersionName(Context context) {
		String versionName = null;
		String pkgName = context.getPackageName();
		PackageManager pkgManager = context.getPackageManager();
		try {
			PackageInfo pkgInfo = pkgManager.getPackageInfo(pkgName, PackageManager.GET_UNINSTALLED_PACKAGES);
			if (pkgInfo != null) {
				versionName = pkgInfo.versionName;
			}
		} catch (PackageManager.NameNotFoundException e) {
			Logger.info("ApkUtil", "[getVersionName] " + e.getMessage());
		}

		Logger.info("ApkUtil", "[getVersionName] versionName: " + versionName);

		// A missing package or absent version name falls back to "1.0.0", so null is never
		// returned.
		if (versionName == null) {
			versionName = "1.0.0";
		}

		return versionName;
	}

}
