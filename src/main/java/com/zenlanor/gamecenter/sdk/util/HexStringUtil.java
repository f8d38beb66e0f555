/*
 * Forwards both conversions unchanged to the static methods of CYBetAutoLoginUtil, so the
 * behaviour on any input is theirs.
 */
package com.zenlanor.gamecenter.sdk.util;

import com.zenlanor.gamecenter.sdk.CYBetAutoLoginUtil;

/**
 * 字符串与十六进制文本互转，即CYBetAutoLoginUtil中的同名方法
 */
public class HexStringUtil {

	public static String str2HexStr(String str) {
		return CYBetAutoLoginUtil.str2HexStr(str);
	}

	public static String hexStr2Str(String hexStr) {
		return CYBetAutoLoginUtil.hexStr2Str(hexStr);
	}
}
