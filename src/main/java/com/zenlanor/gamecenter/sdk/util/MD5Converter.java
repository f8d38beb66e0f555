/*
 * Two ways to turn a string into 32 lowercase hex digits of its MD5 hash. They differ only in how
 * chars become bytes. getMD5 uses the platform default charset. getMD5_2 keeps the low 8 bits of
 * each char, so the two agree for ASCII text. Both return "" if MD5 is unavailable.
 */
package com.zenlanor.gamecenter.sdk.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 提供MD5加密处理
 * 
 */
public class MD5Converter {

	/**
	 * 将字节数组转换成字符串，调用此方法，可直接对所需转换的字符串进行MD5加密
	 * 
	 * @param str
	 * @return
	 */
	public static String getMD5(String str) {
		MessageDigest digest;
		try {
			digest = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			return "";
		}
		digest.update(str.getBytes());
		byte[] data = digest.digest();
		StringBuffer sb = new StringBuffer("");
		int temp = 0;
		for (int n = 0; n < data.length; n++) {
			temp = data[n];
			// Maps the signed byte to 0–255, so -1 becomes 255 and is written as "ff".
			if (temp < 0) {
				temp += 256;
			}
			// Pads single-digit values, so 5 becomes "05" and each byte gives exactly two
			// characters.
			if (temp < 16) {
				sb.append("0");
			}
			sb.append(Integer.toHexString(temp));
		}
		return sb.toString();
	}

	public static String getMD5_2(String string) {

		MessageDigest md5 = null;
		try {
			md5 = MessageDigest.getInstance("MD5");
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}

		char[] charArray = string.toCharArray();
		byte[] byteArray = new byte[charArray.length];

		for (int i = 0; i < charArray.length; i++)
			byteArray[i] = (byte) charArray[i];

		byte[] md5Bytes = md5.digest(byteArray);

		StringBuffer hexValue = new StringBuffer();

		for (int i = 0; i < md5Bytes.length; i++) {

			int val = (md5Bytes[i] & 0xff);

			if (val < 16)
				hexValue.append("0");

			hexValue.append(Integer.toHexString(val));

		}

		return hexValue.toString();

	}
}
