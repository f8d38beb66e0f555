/*
 * Sends the GCM broadcasts this receiver gets to this package's GCMIntentService, which it names
 * by its full class name.
 */
package com.zenlanor.gamecenter.gcmpush;

import android.content.Context;

import com.google.android.gcm.GCMBroadcastReceiver;

/**
 * The manifest's GCM receiver: hands the GCM intents to this package's GCMIntentService.
 */
public class GCMReceiver extends GCMBroadcastReceiver {

	@Override
	protected String getGCMIntentServiceClassName(Context context) {
		return GCMIntentService.class.getName();
	}
}
