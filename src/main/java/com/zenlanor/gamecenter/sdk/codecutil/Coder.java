/*
 * Base64 text helpers that DESCoder and RSACoder use to turn keys, ciphertext and signatures into
 * strings and back.
 */
package com.zenlanor.gamecenter.sdk.codecutil;

import android.util.Base64;

import java.io.IOException;

/**
 * 基础编码组件：BASE64
 */
public abstract class Coder {

	/**
	 * BASE64解码，允许换行和空白
	 */
	public static byte[] decryptBASE64(String key) throws IOException {
		try {
			return Base64.decode(key, Base64.DEFAULT);
		} catch (IllegalArgumentException e) {
			// Bad Base64 input surfaces as the declared IOException rather than as an unchecked
			// exception.
			throw new IOException(e);
		}
	}

	/**
	 * BASE64编码
	 */
	public static String encryptBASE64(byte[] key) {
		return Base64.encodeToString(key, Base64.NO_WRAP);
	}
}
