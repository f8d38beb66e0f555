/*
 * Receives GCM callbacks through GCMBaseIntentService and hands each one to the package-private
 * handlers in CYBetGCMPushManager. The sender id given to the base class is the shared static
 * SENDER_ID. It is loaded from the saved preferences when the class initialises and is replaced by
 * setSenderID.
 */
package com.zenlanor.gamecenter.gcmpush;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.zenlanor.cyanalytics.log.CYLog;
import com.zenlanor.gamecenter.sdk.CYBetController;
import com.google.android.gcm.GCMBaseIntentService;

public class GCMIntentService extends GCMBaseIntentService {

	static final String TAG = "GCM";
	static String SENDER_ID= "";
	static {
		// Loaded only when the controller already holds an activity; otherwise SENDER_ID stays
		// empty until setSenderID runs.
		if (CYBetController.sActivity != null) {
			SENDER_ID = CYBetGCMPushManager.restoreFromPreference(CYBetGCMPushManager.KEY_SENDER_ID, CYBetController.sActivity);
		}
		if(SENDER_ID == null){
			SENDER_ID = "";
		}
	}
	
	public static void setSenderId(String senderId) {
		SENDER_ID = senderId;
	}

	public GCMIntentService() {
		// SENDER_ID is read when the service is constructed, so it must be set before GCM creates
		// the service.
		super(SENDER_ID);
		CYLog.e("GCM", "");
	}

	@Override
	protected void onRegistered(Context context, String regId) {
		Log.e(TAG, "Device registered: regId = " + regId);
		CYBetGCMPushManager.register(context, regId);
	}

	@Override
	protected void onUnregistered(Context context, String regId) {
		Log.e(TAG, "Device unregistered");
		CYBetGCMPushManager.unregister(context, regId);
	}

	@Override
	protected void onMessage(Context context, Intent intent) {
		Log.e(TAG, "Received message. Extras: " + intent.getExtras());
		CYBetGCMPushManager.processMessage(context, intent.getExtras());
	}

	@Override
	protected void onDeletedMessages(Context context, int total) {
		CYBetGCMPushManager.deletedMessages(context, "total:"+total);
	}

	@Override
	public void onError(Context context, String errorId) {
		CYBetGCMPushManager.onError(context, errorId);
	}

	@Override
	protected boolean onRecoverableError(Context context, String errorId) {
		CYBetGCMPushManager.onError(context, errorId);
		// The base class decides the return value, and that value controls whether GCM retries.
		return super.onRecoverableError(context, errorId);
	}

}
