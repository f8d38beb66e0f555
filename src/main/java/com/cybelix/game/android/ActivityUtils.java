/*
 * Starts an activity from any context: the new-task flag is added when the context is not an
 * Activity, and a missing handler is logged rather than thrown.
 */
package com.cybelix.game.android;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

import com.cybelix.game.android.utils.Log;

public class ActivityUtils {

	/**
	 * Starts the activity; from a context that is not an Activity it goes into a new task. A
	 * missing handler is only logged.
	 */
	public static void startActivity(Context context, Intent intent) {
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Log.w("ActivityUtils", e);
		}
	}
}
