/*
 * Handles taps on push notifications. The broadcast built by showNotification carries the message
 * JSON and its subtype. onReceive either opens the "url" field in a browser or starts this app's
 * launcher activity with the "extend" object attached. It then reports the click to
 * CYAnalyticsTracker with the registration id, the message id and the app id. Any failure while
 * parsing or launching is caught and ends handling, so the click is not reported.
 */
package com.zenlanor.gamecenter.gcmpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.util.Log;

import com.zenlanor.cyanalytics.log.CYLog;
import com.zenlanor.cyanalytics.tracker.CYAnalyticsTracker;
import com.google.android.gcm.GCMRegistrar;

import org.json.JSONObject;

public class PushServiceReceiver extends BroadcastReceiver {
	public static final String ACTION_CLICK_NOTIFICATION = "com.zenlanor.gamecenter.gcmpush.NotificationClick";
	public static final String EXTRA_MODE = "com.zenlanor.gamecenter.sdk.cybetpushsdk.PushService.Mode";
	public static final int MODE_TEST = 0;
	public static final int MODE_OFFICIAL = 1;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		Log.e("PushServiceReceiver", "onReceive" + intent.getAction() + "\r\n" + intent);
		// The action is compared ignoring case; all other actions are ignored.
		if(ACTION_CLICK_NOTIFICATION.equalsIgnoreCase(intent.getAction())){
				String subType = intent.getStringExtra("subtype");
				String content = intent.getStringExtra("content");
				Log.e("PushServiceReceiver", "subType" + subType + "\r\ncontent" + content);
				try {
					// content must parse as JSON; otherwise the exception skips both the launch
					// and the click report.
					JSONObject json = new JSONObject(content);
					if ("URL".equalsIgnoreCase(subType)) {// show web page in system browser
						Intent web = new Intent(Intent.ACTION_VIEW);
						String url = json.getString("url");
						web.setData(Uri.parse(url));
						Log.e("url", url);
						// NEW_TASK is required here because a receiver's context is not an
						// activity.
						web.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(web);
					} else if ("OPEN_APP".equalsIgnoreCase(subType)) {// open app
						// The first launcher activity declared by this package is used, so the
						// package name found is this app's own.
						String packageName = getResolveInfo(context).activityInfo.packageName;
						Log.e("PushServiceReceiver", "packageName" + packageName);
						Intent launch = context.getPackageManager().getLaunchIntentForPackage(packageName);
						try{
							// "extend" is optional; when it is missing, getJSONObject throws and
							// the app still opens without it.
							JSONObject extend = json.getJSONObject("extend");
							if(extend != null){
								launch.putExtra("extend", extend.toString());
							}
						}catch(Exception e){
							e.printStackTrace();
						}
						CYLog.e("ACTION_CLICK_NOTIFICATION", "content"+content);
						launch.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
						context.startActivity(launch);
					}
					String msgID = intent.getStringExtra("msgID");
					// A missing or non-numeric msgID is reported as -1.
					long msgId = -1;
					try{
						msgId = Long.parseLong(msgID);
					}catch(Exception e){
					}
					String appId = intent.getStringExtra("appId");
					// The click is reported for every subtype, including ones that launch nothing.
					trackClickNotification(context, GCMRegistrar.getRegistrationId(context), msgId, appId);
				} catch (Exception e) {
					e.printStackTrace();
				}
		}
	}

	private void trackClickNotification(Context context, String registrationId, long msgID, String appId){
		Log.e("ACTION_CLICK_NOTIFICATION", ""+CYAnalyticsTracker.getInstance(context));
		if(CYAnalyticsTracker.getInstance(context) != null){
			Log.e("ACTION_CLICK_NOTIFICATION", "trackClick");
			CYAnalyticsTracker.getInstance(context).trackClick(registrationId, appId, msgID);
		}
	}

	private ResolveInfo getResolveInfo(Context context){
		Intent i = new Intent(Intent.ACTION_MAIN, null);
		i.addCategory(Intent.CATEGORY_LAUNCHER);
		i.setPackage(context.getPackageName());
		// Throws if the package has no launcher activity; onReceive catches that and reports
		// nothing.
		return context.getPackageManager().queryIntentActivities(i, 0).iterator().next();
	}
}
