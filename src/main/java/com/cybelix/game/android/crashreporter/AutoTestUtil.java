/*
 * Holds the fixed switch that turns on the crash dialog's auto-test logging and throw.
 */
package com.cybelix.game.android.crashreporter;

public class AutoTestUtil {
	public final static Boolean AUTO_TEST_FLAG = false;
}
