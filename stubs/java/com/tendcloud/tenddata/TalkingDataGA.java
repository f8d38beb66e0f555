// Stand-in for the TalkingData game analytics SDK (com.tendcloud.tenddata, not served): takes the init values and
// the session calls; nothing is kept or sent.
package com.tendcloud.tenddata;

import android.app.Activity;
import android.content.Context;

public class TalkingDataGA {
	public static int sPlatformType;
	public static boolean DEBUG;

	public static void init(Context context, String appId, String channelId) {
	}

	public static void onResume(Activity activity) {
	}

	public static void onPause(Activity activity) {
	}
}
