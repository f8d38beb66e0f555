/*
 * Encodes bytes as Base64 text by delegating to Coder.encryptBASE64.
 */
package com.zenlanor.gamecenter.sdk.codecutil;

/**
 * BASE64编码
 */
public class BASE64Encoder {

	public String encode(byte[] data) {
		return Coder.encryptBASE64(data);
	}
}
