/*
 * Decodes Base64 text by delegating to Coder.decryptBASE64.
 */
package com.zenlanor.gamecenter.sdk.codecutil;

import java.io.IOException;

/**
 * BASE64解码
 */
public class BASE64Decoder {

	public byte[] decodeBuffer(String data) throws IOException {
		return Coder.decryptBASE64(data);
	}
}
