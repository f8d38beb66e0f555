/*
 * Fetches the telephony system service on the first call and caches it for all later callers. The
 * method is synchronized so that concurrent first calls fetch it only once.
 */
package com.mimeren.eshore.util;

import android.content.Context;
import android.telephony.TelephonyManager;

public class TelephonyHelper {

	private static TelephonyManager telephonyManager = null;
	
	public static synchronized TelephonyManager getTelephonyManager(Context context) {
		if (telephonyManager == null) {
			telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		}
		
		return telephonyManager;
	}
	
}
