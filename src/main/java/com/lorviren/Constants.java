/*
 * Shared constants: platform and SDK labels, the two host type codes passed to setHostType, and
 * the manifest meta-data keys UserConfig reads.
 */
package com.lorviren;

public class Constants {
	public static final String OS_TYPE = "Android";
	public static final String SDK_VERSION = "2.0";
	
	public static final int TYPE_CHINA_HOST = 0;
	public static final int TYPE_US_HOST = 1;
	
	public static final String KEY_APP_ID = "com.lorviren.analytics.BELUGA_APPID";
	public static final String KEY_CHANNEL_NAME = "com.lorviren.analytics.BELUGA_CHANNEL";
	public static final String KEY_SESSION_INTERVAL = "com.lorviren.analytics.BELUGA_SESSION_INTERVAL";
}
