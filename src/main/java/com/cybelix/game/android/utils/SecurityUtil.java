/*
 * Small hashing and id helpers: an MD5 hex digest of text and a random UUID string.
 */
package com.cybelix.game.android.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

public class SecurityUtil {

	/** Lower-case hex MD5 of the UTF-8 bytes; "" for null. */
	public static String md5Hash(String text) {
		if (text == null) {
			return "";
		}
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder(digest.length * 2);
			for (byte b : digest) {
				// Masking with 0xff stops sign extension of the byte, so -1 prints as ff and not
				// ffffffff.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		} catch (java.io.UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * A random version 4 UUID in its 36-character dashed form.
	 */
	public static String generateGUID() {
		return UUID.randomUUID().toString();
	}
}
