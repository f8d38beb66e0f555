/*
 * Reacts to a finished update check by starting CtsdkService to download the offered package
 * without showing it.
 */
package com.mimeren.eshore.update.client;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.mimeren.eshore.ctsdk.CtsdkService;
import com.mimeren.eshore.ctsdk.UpdateListener;
import com.mimeren.eshore.update.model.UpdateInfo;
import com.mimeren.eshore.util.Logger;

public final class UpdateStarter implements UpdateListener {
	
	private Context context;
	
	public UpdateStarter(Context context) {
		this.context = context;
	}

	@Override
	public void onCheckResult(UpdateInfo info, int status) {
		Logger.debug("AutoUpdater", "onReceivedUpdate " + "info: " + info + " status: " + status);
		
		// status 1: an update is available, start downloading it in the background
		if( info != null
			&& status == 1
			&& !TextUtils.isEmpty(info.getPackageHash()) ) {
			
			// Reached only when info is non-null, status is 1 and the package hash is non-empty;
			// otherwise the result is only logged. The extras carry the URL, the whole UpdateInfo
			// and visibility false.
			Intent intent = new Intent(context, CtsdkService.class);
			intent.putExtra("url", info.getDownloadUrl());
			intent.putExtra("update_info", info);
			intent.putExtra("visibility", false);
			
			context.startService(intent);
		}
	}

	/**
	 * Nothing is done when a check begins.
	 */
	@Override
	public void onCheckStart() {
	}
	
}
