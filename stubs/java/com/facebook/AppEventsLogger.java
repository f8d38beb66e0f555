// Stand-in for the Facebook SDK 3.x AppEventsLogger (analytics service), written from its callers; not the vendor's code.
package com.facebook;

import android.content.Context;
import android.util.Log;

public class AppEventsLogger {
    /** The stand-in sends no app events; it only logs the activation. */
    public static void activateApp(Context context, String applicationId) {
        Log.i("AppEventsLogger", "activateApp " + applicationId);
    }
}
