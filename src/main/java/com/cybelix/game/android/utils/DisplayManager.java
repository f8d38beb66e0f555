/*
 * Converts dip to pixels with the system display density, rounded to the nearest pixel.
 */
package com.cybelix.game.android.utils;

import android.content.res.Resources;

public class DisplayManager {

	public static int dipToPixel(int dip) {
		return Math.round(dip * Resources.getSystem().getDisplayMetrics().density);
	}
}
