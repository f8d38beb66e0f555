/*
 * Encrypts and decrypts UTF-8 text with DES and carries the ciphertext as Base64 text; each call
 * builds a fresh cipher and turns any failure into an empty string.
 */
package com.zenlanor.gamecenter.sdk.codecutil;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES加密解密（ECB模式，相同的明文和密钥总是得到相同的密文），密文为BASE64文本
 */
public class DESCoder {

	private static final String ALGORITHM = "DES";
	private static final String TRANSFORMATION = "DES/ECB/PKCS5Padding";

	/**
	 * 加密，失败时返回""
	 */
	public static String getEncryptString(String data, String key) {
		try {
			byte[] encrypted = getCipher(Cipher.ENCRYPT_MODE, key).doFinal(data.getBytes("UTF-8"));
			return Coder.encryptBASE64(encrypted);
		} catch (Exception e) {
			// Even empty text encrypts to a full padded block, so an empty return here only comes
			// from a failure such as null data or a key under 8 bytes.
			return "";
		}
	}

	/**
	 * 解密，失败时返回""
	 */
	public static String getDecryptString(String data, String key) {
		try {
			byte[] decrypted = getCipher(Cipher.DECRYPT_MODE, key).doFinal(Coder.decryptBASE64(data));
			return new String(decrypted, "UTF-8");
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * DES密钥取key的前8个字节
	 */
	private static Cipher getCipher(int mode, String key) throws Exception {
		SecretKeyFactory factory = SecretKeyFactory.getInstance(ALGORITHM);
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		// DESKeySpec reads only the first 8 UTF-8 bytes of key, so keys sharing those bytes act
		// alike and shorter keys throw.
		cipher.init(mode, factory.generateSecret(new DESKeySpec(key.getBytes("UTF-8"))));
		return cipher;
	}
}
