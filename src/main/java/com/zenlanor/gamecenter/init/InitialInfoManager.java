package com.zenlanor.gamecenter.init;

import android.content.Context;

/**
 * 分享和邀请时附加的文字。没有服务器下发的文字时为空串
 */
public class InitialInfoManager {

	public static String getSystemShareMessage(Context context) {
		return "";
	}

	public static String getInvitableShowMessage(Context context) {
		return "";
	}
}
