/*
 * Reports whether the device runs API level HONEYCOMB_MR1 or later.
 */
package com.mimeren.eshore.util;

import android.os.Build;

public class SdkVersion {

	public static boolean isAtLeastHoneycombMr1() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1;
	}
	
}
