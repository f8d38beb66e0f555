/*
 * Hex, MD5 and random UUID helpers; md5Hex encodes the string as UTF-8, hashes it with md5, turns
 * it into hex with toHex and then lowercases it.
 */
package com.mimeren.browser.task;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

public class SecurityUtil {
	private static String TAG = "SecurityUtil";

	public static String toHex(byte[] data) {
		// Empty or null input gives "", not null.
		if (data == null || data.length == 0) {
			return "";
		}
        // Uses uppercase digits; md5Hex lowercases the result afterwards.
        return HexUtils.toHexString(data, true);
		
	}

	/**
	 * Returns null for null or empty input, and when MD5 is unavailable.
	 */
	public static byte[] md5(byte[] s) {
		// Create MD5 Hash
		byte[] digest = null;
		if (s == null || s.length == 0) {
			return digest;
		}
		try {

			// Each call gets its own MessageDigest, so calls running at the same time share no
			// state.
			MessageDigest digester = MessageDigest.getInstance("MD5");
			digester.reset();
			digester.update(s);
			digest = digester.digest();
		} catch (NoSuchAlgorithmException e) {
			Logger.error(e);
			return null;
		}
		return digest;
	}

	public static String md5Hex(String s) {
		String result;
		// Empty input gives "". A failed UTF-8 encoding gives null.
		if (TextUtils.isEmpty(s)) {
			result = "";
		} else {
			try {
				// A non-empty string always gives a non-empty byte array, so md5 returns null only
				// when MD5 is unavailable, and toHex then turns that null into "" rather than
				// null. Otherwise the 16-byte digest becomes 32 lowercase hex digits.
				result = toHex(md5(s.getBytes("UTF-8"))).toLowerCase();
			} catch (UnsupportedEncodingException e) {
				Logger.error(e);
				return null;
			}
		}
		return result;
	}

	public static String randomUuid() {
		return UUID.randomUUID().toString();
	}
}
