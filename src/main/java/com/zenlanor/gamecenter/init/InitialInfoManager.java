/*
 * Returns the share and invite texts from the SDK's string resources, resolved for the given
 * context's current configuration.
 */
package com.zenlanor.gamecenter.init;

import android.content.Context;

import com.cybet.platform.sdk.R;

/**
 * 分享和邀请时附加的文字，取自SDK的字符串资源
 */
public class InitialInfoManager {

	public static String getSystemShareMessage(Context context) {
		return context.getString(R.string.cybet_InitialInfoManager_share_message);
	}

	public static String getInvitableShowMessage(Context context) {
		return context.getString(R.string.cybet_InitialInfoManager_invite_message);
	}
}
