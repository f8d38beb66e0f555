// Stand-in for the TalkingData game analytics SDK (com.tendcloud.tenddata, not served): keeps the init values and
// the current session state; nothing is sent.
package com.tendcloud.tenddata;

import android.app.Activity;
import android.content.Context;

public class TalkingDataGA {
	public static int sPlatformType;
	public static boolean DEBUG;
	static String sAppId;
	static String sChannelId;
	static Activity sResumed;

	public static void init(Context context, String appId, String channelId) {
		sAppId = appId;
		sChannelId = channelId;
	}

	public static void onResume(Activity activity) {
		sResumed = activity;
	}

	public static void onPause(Activity activity) {
		if (sResumed == activity) {
			sResumed = null;
		}
	}
}
