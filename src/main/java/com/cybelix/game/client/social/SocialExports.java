/*
 * Bridges social actions to Android activities. Each action is posted to the UI thread with a 50
 * ms delay and runs against the current GameActivityBase instance. shareText opens the SMS
 * composer with the message as its body, and only for the SMS code; other codes are logged. login
 * starts the activity whose class name is stored under the platform code in socialSDKClassMap.
 */
package com.cybelix.game.client.social;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.cybelix.game.android.app.GameActivityBase;
import com.cybelix.game.android.utils.Log;
import com.cybelix.game.android.utils.UIThread;

import java.util.HashMap;
import java.util.Map;

public class SocialExports {
	static final String TAG = SocialExports.class.getSimpleName();
	/**
	 * Maps platform codes to the class names that login loads with Class.forName.
	 */
	static Map<Integer, String> socialSDKClassMap = new HashMap<Integer, String>();

	public static void shareText(final int platform, String title, final String message, String url) {
		UIThread.runDelayed(new Runnable() {

			@Override
			public void run() {
				Activity activity = GameActivityBase.getInstance();
				switch (platform) {
				case LoginManager.SMS: {
					// "smsto:" with no number lets the user pick the recipient in the composer.
					Uri uri = Uri.parse("smsto:");
					Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
					intent.putExtra("sms_body", message);
					activity.startActivity(intent);

					break;
				}
				default: {
					Log.e(TAG, "can't support platform login type:" + platform);
					break;
				}
				}
			}
		}, 50);
	}

	public static void login(final int platform) {
		UIThread.runDelayed(new Runnable() {

			@Override
			public void run() {
				try {
					Class<?> activityClass = Class.forName(socialSDKClassMap.get(platform));

					Activity activity = GameActivityBase.getInstance();
					Intent intent = new Intent(activity, activityClass);

					GameActivityBase.getInstance().startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}, 50);
	}

}
