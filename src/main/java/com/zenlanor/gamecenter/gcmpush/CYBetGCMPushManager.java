/*
 * Keeps the GCM push state for the game SDK: a user id and a sender id saved in the "GCM_pref"
 * preferences, registration through GCMRegistrar, and showing received pushes as notifications.
 * GCMIntentService calls back into the package-private register, unregister, processMessage and
 * onError methods. register sends the registration id, the uid and a first-registration flag to
 * CYAnalyticsTracker on a background thread. A sender id must be saved through setSenderID before
 * init does anything, and onLoggedIn stores the uid before it calls init. Only messages whose
 * "from" matches the saved sender id are shown, and taps on them are handled by
 * PushServiceReceiver.
 */
package com.zenlanor.gamecenter.gcmpush;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.zenlanor.cyanalytics.log.CYLog;
import com.zenlanor.cyanalytics.tracker.CYAnalyticsTracker;
import com.zenlanor.gamecenter.sdk.CYBetController;
import com.google.android.gcm.GCMRegistrar;

import org.json.JSONObject;

public final class CYBetGCMPushManager {

	/**
	 * Action of the in-app broadcast that sendInfo2Game sends, with the raw "msg" JSON in the
	 * "message" extra, for messages whose subType is neither URL nor OPEN_APP.
	 */
	public static final String ACTION_ON_GET_MESSAGE = "com.zenlanor.gamecenter.gcmpush.OnMessage";

	/**
	 * Suffix added to the package name to build the manifest meta-data key that getIconID reads
	 * the notification icon path from.
	 */
	private static final String NOTIFICATION_ICON_METADATA_NAME_END = "notification_icon";
	private static AsyncTask<Void, Void, Void> mRegisterTask;
	/**
	 * Handle to "GCM_pref", created on first use from the first non-null context and shared by
	 * save2Preference, restoreFromPreference and processMessage.
	 */
	static SharedPreferences settings;
	/**
	 * Serves both as the log tag and as the name of a separate preferences file that holds the
	 * "isFirst" flag.
	 */
	private static final String tag = "ServerUtilities";

	/**
	 * Current user id; trackRegister reports nothing while it is null or empty.
	 */
	public static String uid;
	private static final String KEY_UID = "uid";
	private static final String PREF_NAME = "GCM_pref";
	public static final String KEY_SENDER_ID = "senderID";

	static {
		// The class can load before the controller holds an activity, in which case uid stays null
		// until setUid runs.
		if (CYBetController.sActivity != null) {
			uid = restoreFromPreference(KEY_UID, CYBetController.sActivity);
		}
	}

	/**
	 * A changed uid resets isFirst to 1, so the next registration report counts as a first one for
	 * the new user; storing the very first uid does not reset it. newUid must not be null once a
	 * uid is saved, because equals is called on it.
	 */
	public static void setUid(String newUid) {
		String uidValue = restoreFromPreference(KEY_UID, CYBetController.sActivity);
		if(!TextUtils.isEmpty(uidValue)){
			if(!newUid.equals(uidValue)){
				setFirst(CYBetController.sActivity);
				save2Preference(KEY_UID, newUid, CYBetController.sActivity);
			}
		}else{
			save2Preference(KEY_UID, newUid, CYBetController.sActivity);
		}
		uid = newUid;
	}

	/**
	 * Saves the sender id and also sets it on GCMIntentService, whose constructor passes SENDER_ID
	 * to the GCM base service; init later registers with that value.
	 */
	public static void setSenderID(String senderId) {
		String savedSenderId = restoreFromPreference(KEY_SENDER_ID, CYBetController.sActivity);
		if(!TextUtils.isEmpty(savedSenderId)){
			if(!senderId.equals(TextUtils.isEmpty(restoreFromPreference(senderId, CYBetController.sActivity)))){
				save2Preference(KEY_SENDER_ID, senderId, CYBetController.sActivity);
			}
		}else{
			save2Preference(KEY_SENDER_ID, senderId, CYBetController.sActivity);
		}
		GCMIntentService.SENDER_ID = senderId;
		GCMIntentService.setSenderId(senderId);
	}

	/**
	 * commit writes synchronously, so the value is on disk before this returns; with a null
	 * context nothing is stored.
	 */
	private static void save2Preference(String key, String value, Context context){
		if (context != null) {
			if(settings == null){
				settings = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
			}
			settings.edit().putString(key, value).commit();
		}
	}

	/**
	 * Returns "" both for a missing key and for a null context, so callers check the result with
	 * TextUtils.isEmpty rather than against null.
	 */
	public static String restoreFromPreference(String key, Context context){
		String value = "";
		if (context != null) {
			if(settings == null){
				settings = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
			}
			value = settings.getString(key, "");
		}
		return value;
	}

	/**
	 *
	 * init the GCM service
	 *
	 * @param context
	 */
	public static void init(final Context context) {
		// Nothing is registered until a sender id has been saved; any exception from GCMRegistrar
		// is swallowed, so onLoggedIn never sees it. The registration result arrives later in
		// GCMIntentService.onRegistered.
		try {
			String regId = GCMRegistrar.getRegistrationId(context);
			if(!TextUtils.isEmpty(restoreFromPreference(KEY_SENDER_ID, context))){
				if (TextUtils.isEmpty(regId)) {
					GCMRegistrar.register(context, new String[] {GCMIntentService.SENDER_ID});
				} else {
					GCMRegistrar.register(context, new String[] {GCMIntentService.SENDER_ID});
				}
			}
		}catch (Exception e){
		}
	}

	/**
	 * Cancels the register task and releases the GCM resources
	 */
	public static void onDestroy(Context context) {
		// Exceptions are swallowed, so calling this during teardown never throws.
		try{
			if (mRegisterTask != null) {
				mRegisterTask.cancel(true);
			}
			GCMRegistrar.onDestroy(context);
		}catch(Exception e){
		}
	}

	/**
	 * Method called on device registered
	 */
	static void register(final Context context, final String regId) {
		Log.i(tag, "registering device (regId = " + regId + ")");
		// trackRegister runs in doInBackground, off the calling thread; onPostExecute does
		// nothing.
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				trackRegister(regId, context);
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
			}
		}.execute();
	}

	/**
	 * Method called on device un-registred
	 */
	static void unregister(final Context context, final String regId) {
		Log.i(tag, "unregistering device (regId = " + regId + ")");
		// Only GCMRegistrar's local registered-on-server flag is cleared; nothing is reported to
		// analytics.
		GCMRegistrar.setRegisteredOnServer(context, false);
	}

	/**
	 * Method called on message received from the server
	 *
	 * @param context
	 *            application's context.
	 *
	 * @param bundle
	 *            extras containing the message's payload.
	 *            The notification is only shown when "from" is the saved sender ID.<br>
	 *            <ul>
	 *            <li>"subType": OPEN_APP or URL</li>
	 *            <li>"msg": JSON with "title", "content", "icon" and, depending on subType, "extend" or "url"</li>
	 * 			</ul>
	 */
	static void processMessage(final Context context, final Bundle bundle) {
		Log.e("GCM", "message: " + bundle);
		String from = bundle.getString("from");
		CYLog.e("GCM", "from: " + from);
		// Binding settings to this context lets the check below work even when no activity was
		// ever available, for example in a service started by a push.
		settings = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		settings.getString(KEY_SENDER_ID, "");
		// Messages from any other sender, or without a "from" extra, are dropped without a
		// notification.
		if(restoreFromPreference(KEY_SENDER_ID, context).equals(from)){
			showOnNotification(context, bundle);
		}
	}

	/**
	 * Method called on receiving a deleted message
	 */
	static void deletedMessages(Context context, String info) {
	}

	/**
	 * Method called on error Message is send.
	 */
	static void onError(Context context, String errorId) {
		Log.i("GCM", "Received error: " + errorId);
	}

	public static void trackRegister(String registrationId, Context context) {
		// The flag is read and cleared before the checks below, so it becomes 0 even when nothing
		// is reported, for example while uid is still empty.
		int isFirst = getIsFirst(context);
		String regId = GCMRegistrar.getRegistrationId(context);
		// A report needs a non-empty uid and a registration id already stored by GCMRegistrar; the
		// id it sends is the one passed in.
		if (CYAnalyticsTracker.getInstance(context) != null && !TextUtils.isEmpty(uid) && !TextUtils.isEmpty(regId)){
			CYAnalyticsTracker.getInstance(context).trackUser(registrationId, isFirst, uid);
		}
	}




	/**
	 * 游戏中心登录之后
	 * @param newUid
	 */
	public static void onLoggedIn(String newUid){
		Log.e("onLoggedIn", "onLoggedIn   " + newUid);
		// A null or empty uid is ignored; otherwise the uid is stored first, so the registration
		// that init starts can be reported under it.
		if (!TextUtils.isEmpty(newUid)){
			setUid(newUid);
			init(CYBetController.sActivity);
		}
	}

	/**
	 * Returns 1 on the first call after install or after setFirst, and 0 after that, because
	 * reading a 1 clears it. For example: fresh install gives 1 and stores 0, the next call gives
	 * 0, and after a user change setFirst makes it 1 again.
	 */
	private static int getIsFirst(Context context){
		SharedPreferences settings = context.getSharedPreferences(tag, Context.MODE_PRIVATE);
		int first = settings.getInt("isFirst", 1);
		CYLog.e("getIsFirst", "first: " + first);
		if(first == 1){
			settings.edit().putInt("isFirst", 0).commit();
		}
		return first;
	}

	private static void setFirst(Context context){
		SharedPreferences settings = context.getSharedPreferences(tag, Context.MODE_PRIVATE);
		CYLog.e("setIsFirst", "first: " + 1);
		settings.edit().putInt("isFirst", 1).commit();
	}



	/**
	 * display notification in the notification bar
	 *
	 * @param context
	 * @param bundle
	 */
	private synchronized static void showOnNotification(final Context context, final Bundle bundle) {
		if(bundle != null){
			try{
				//notification content
				String content = bundle.getString("msg");
			  //notification sub type, e.g. OPEN_APP or URL
				String msgSubType = bundle.getString("subType");
				//GCM message type
				String gcmSendType = bundle.getString("type");
				String appId = bundle.getString("appId");
				String msgID = bundle.getString("id");
				String collapse_key = bundle.getString("collapse_key");
				// "msg" must be JSON holding "title" and "content"; if it is null or either key is
				// missing, the exception ends this method, so nothing is shown or broadcast.
				JSONObject json= new JSONObject(content);
				String title = json.getString("title");
				String description = json.getString("content");
				String imageURL = "";
				// Only subtypes other than URL and OPEN_APP, including a null one, also go to the
				// game as a broadcast; they still get a notification as well.
				if(getRequestCodeByType(msgSubType) == 2){
					sendInfo2Game(context, content);
				}
				// "icon" is optional; a missing one only prints a stack trace and the notification
				// still goes out.
				try{
					imageURL = json.getString("icon");
				}catch(Exception e){
					e.printStackTrace();
				}
				// The full msg JSON is passed on as content, so PushServiceReceiver can read "url"
				// or "extend" from it when the notification is tapped.
				showNotification(context, title, msgSubType, content, msgID, description, appId);
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}

	private static void sendInfo2Game(Context context, String msg) {
		Intent intent = new Intent(ACTION_ON_GET_MESSAGE);
		intent.putExtra("message", msg);
		// setPackage limits delivery to receivers inside this app.
		intent.setPackage(context.getPackageName());
		context.sendBroadcast(intent);
	}

	/**
	 *
	 * @param context
	 * @param tickerText : ticker text
	 * @param subType : go to page<li>OPEN_APP<li>URL
	 * @param content : page URL or extend info
	 * @param msgID : message id
	 * @param description : notification detail
	 * @param appId
	 */
	private static void showNotification(Context context, CharSequence tickerText, String subType, String content, String msgID, CharSequence description, String appId) {
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = new Notification();
		notification.defaults |= Notification.DEFAULT_SOUND;
		notification.defaults |= Notification.DEFAULT_VIBRATE;
		notification.vibrate = new long[] { 0, 100, 200, 300 };
		notification.defaults |= Notification.DEFAULT_LIGHTS;
		notification.flags |= Notification.FLAG_SHOW_LIGHTS;
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		notification.icon = getIconID(context);

		// A tap is delivered as a broadcast to PushServiceReceiver, which reads the four extras
		// set below.
		Intent intent = new Intent(PushServiceReceiver.ACTION_CLICK_NOTIFICATION);

		int requestCode = getRequestCodeByType(subType);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("content", content);
		intent.putExtra("subtype", subType);
		intent.putExtra("msgID", msgID);
		intent.putExtra("appId", appId);

		intent.setPackage(context.getPackageName());
		// one pending intent per notification, so a later message does not overwrite the extras of an earlier one
		int notifyId = (int) (System.currentTimeMillis() + requestCode);
		PendingIntent pi = PendingIntent.getBroadcast(context, notifyId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		notification.tickerText = tickerText;
		notification.contentIntent = pi;
		notification.extras.putCharSequence(Notification.EXTRA_TITLE, tickerText);
		notification.extras.putCharSequence(Notification.EXTRA_TEXT, description);
		nm.notify(notifyId, notification);
	}


	/**
	 * URL maps to 0, OPEN_APP to 1, and anything else, including null, to 2; the comparison is
	 * case-sensitive.
	 */
	private static int getRequestCodeByType(String msgSubType){
		return "URL".equals(msgSubType) ? 0 : "OPEN_APP".equals(msgSubType) ? 1 : 2;
	}

	/**
	 * Reads the "<package>.notification_icon" meta-data and keeps only the file name without its
	 * path or extension. For example, "res/drawable/push_icon.png" becomes "push_icon", which is
	 * then looked up as a drawable.
	 */
	private static int getIconID(Context context) {
		ApplicationInfo appInfo = null;
		int id = -1;
		try {
			appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			String key = context.getPackageName()+"."+NOTIFICATION_ICON_METADATA_NAME_END;
			String iconURI = appInfo.metaData.getString(key, "");
			String resName = iconURI.substring(iconURI.lastIndexOf("/")+1, iconURI.indexOf("."));
			id = context.getResources().getIdentifier(resName, "drawable", context.getPackageName());
			CYLog.e("PushService", resName +"  metaData "+NOTIFICATION_ICON_METADATA_NAME_END + ": " + id);
		} catch (Throwable t) {
			t.printStackTrace();
		}
		// The fallback is the application icon from the manifest.
		if(id <= 0){
			Intent i = new Intent(Intent.ACTION_MAIN, null);
			i.addCategory(Intent.CATEGORY_LAUNCHER);
			i.setPackage(context.getPackageName());
			ResolveInfo resolveInfo = context.getPackageManager().queryIntentActivities(i, 0).iterator().next();
			CYLog.e("PushService", "ResolveInfo"+resolveInfo);
			CYLog.e("PushService", "iconid"+resolveInfo.icon);
			CYLog.e("PushService", "iconid"+context.getApplicationInfo().icon);
			id = context.getApplicationInfo().icon;
		}
		return id;
	}
}
