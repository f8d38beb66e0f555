/*
 * Reports whether the active network is Wi-Fi, caching the answer in static fields for about
 * twenty seconds so repeated calls skip the ConnectivityManager lookup.
 */
package com.mimeren.browser.task;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils {

    private static long lastCheckTime;
    private static boolean wifiConnected;

    public static boolean isWifiConnected(Context context) {
        long now = System.currentTimeMillis();
        if(now - lastCheckTime > 20*1000) {
            ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm.getActiveNetworkInfo();
            // With no active network the previous cached answer is kept; before any Wi-Fi result
            // it stays false.
            if(info != null) {
                wifiConnected = info.getType() == ConnectivityManager.TYPE_WIFI;
            }
            lastCheckTime = System.currentTimeMillis();
        }
        return wifiConnected;
    }
}
