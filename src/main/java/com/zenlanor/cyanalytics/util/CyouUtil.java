/*
 * Supplies the app and connection values the analytics header needs: the version code and name
 * from the package manager, the package name, the screen string from the inherited resolution
 * lookup, and the active network's type name. Each lookup falls back to 0 or an empty string
 * instead of throwing, so its result can go straight into the header.
 */
package com.zenlanor.cyanalytics.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * The device lookups of the game-center SDK (inherited), plus the app and network lookups the
 * analytics header needs.
 */
public class CyouUtil extends com.zenlanor.gamecenter.sdk.util.CyouUtil {

	private static PackageInfo getPackageInfo(Context context) {
		// Any failure of the package lookup, including a package that is not found, becomes null,
		// which the two version getters turn into 0 and "".
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (Exception e) {
			return null;
		}
	}

	public static int getVersionCode(Context context) {
		PackageInfo info = getPackageInfo(context);
		return info != null ? info.versionCode : 0;
	}

	public static String getVersionName(Context context) {
		PackageInfo info = getPackageInfo(context);
		return info != null && info.versionName != null ? info.versionName : "";
	}

	public static String getPackageName(Context context) {
		return context.getPackageName();
	}

	/**
	 * "height_width" of the screen.
	 */
	public static String getDisplayMetrics(Activity activity) {
		return getResolutionString(activity);
	}

	/**
	 * Type name of the active network ("WIFI", "MOBILE" ...), "" when there is none.
	 */
	public static String getNetworkName(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null ? info.getTypeName() : "";
	}
}
