/*
 * Stores one string in the app's private SharedPreferences file "public_key_preference" and reads
 * it back, treating a missing or empty value as absent.
 */
package com.zenlanor.gamecenter.pay;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

public class PublicKeyPreference {

	public static final String PREF_NAME = "public_key_preference";
	public static final String PUBLIC_KEY = "public_key";

	/**
	 * 是否有公钥
	 */
	public static boolean hasPublicKey(Context context) {
		return !TextUtils.isEmpty(getSetting(context).getString(PUBLIC_KEY, ""));
	}

	/**
	 * 获取公钥
	 * @return 返回 "" 为未设置，
	 */
	public static String getPublicKey(Context context) {
		return getSetting(context).getString(PUBLIC_KEY, "");
	}

	public static void savePublicKey(Context context, String publicKey) {
		// Null or empty input is ignored, so an already stored value cannot be erased through this
		// method.
		if (!TextUtils.isEmpty(publicKey)) {
			// commit writes synchronously, and its boolean success result is not used.
			getSetting(context).edit().putString(PUBLIC_KEY, publicKey).commit();
		}
	}

	private static SharedPreferences getSetting(Context context) {
		return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
	}
}
