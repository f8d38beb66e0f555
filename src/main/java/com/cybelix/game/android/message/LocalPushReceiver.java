/*
 * Handles taps and dismissals of local push notifications. A "<package>.clickPush" action whose
 * "msg" extra is "ClickToLanch" opens the app's launch activity and records a click event. A
 * "<package>.deletePush" action records a delete event.
 */
package com.cybelix.game.android.message;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.cybelix.game.android.app.ClientBaseJavaExports;

public class LocalPushReceiver extends BroadcastReceiver {

    private static final String TAG = "LocalPushReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i(TAG, intent.getAction());
        Log.i(TAG, "msg:" + intent.getStringExtra("msg"));

        if (intent.getAction().equals((context.getPackageName() + ".clickPush"))) {
            // Click broadcasts with any other msg value are ignored.
            if (intent.getStringExtra("msg").equals("ClickToLanch")) {

                String packageName = context.getPackageName();
                Log.i(TAG, packageName);
                Intent launchIntent = context.getPackageManager()
                        .getLaunchIntentForPackage(packageName);
                // NEW_TASK is required because a receiver's context is not an Activity.
                launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(launchIntent);
                ClientBaseJavaExports.trackEvent("push", "click",
                        "localpush_notice", 1);
                Log.i(TAG, "track lanch notice info");

            }
        } else if (intent.getAction().equals(
                (context.getPackageName() + ".deletePush"))) {
            // Both branches only log and track; the delete branch starts nothing.
            ClientBaseJavaExports.trackEvent("push", "delete",
                    "localpush_notic", 1);
            Log.i(TAG, "track delete notice info");
        }

    }

}
