/*
 * Rounds the gap between two values down to hundreds and returns it as text. A gap of 399 gives
 * "300", a gap of 6000 gives ">5000", and a gap that is not positive gives the empty string.
 */
package com.mimeren.eshore.util;

public class RangeFormatter {

	public static String format(long from, long to) {
		String range = null;

		if (to > from) {
			long r = ((to - from) / 100) * 100;
			range = r > 5000 ? ">5000" : String.valueOf(r);
		} else {
			range = "";
		}

		return range;
	}

}
