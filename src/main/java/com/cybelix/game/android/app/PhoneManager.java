/*
 * Static bridge that native code calls for device, app and network details, and for a few actions
 * such as vibrating and opening links. Each method delegates to AppUtils, AppConfig or
 * CommonSettings, and returns a string or primitive the native side can read. Calls that need a
 * Context take the application context from AppConfig, so AppConfig must be initialized before
 * native code uses them.
 */
package com.cybelix.game.android.app;

import android.content.Context;

import com.cybelix.game.android.annotation.CalledByJNI;
import com.cybelix.game.android.utils.SecurityUtil;

@CalledByJNI
public class PhoneManager {

	public static String getDeviceId() {
		return AppUtils.getDeviceId(AppConfig.getInstance().getAppContext());
	}

	/**
	 * Returns the value of AppUtils.getSIMIMSI.
	 */
	public static String getPhoneNumber() {
		return AppUtils.getSIMIMSI();
	}

	public static String getDeviceModel() {
		return AppUtils.getDeviceModel();
	}

	public static String getLanguage() {
		return AppUtils.getDeviceLanguage();
	}
	
	public static String getVersionName() {
		return AppUtils.getVersionName(AppConfig.getInstance().getAppContext());
	}
	
	/**
	 * The int version code is returned as a decimal string.
	 */
	public static String getVersionCode() {
		return String.valueOf(AppUtils.getVersionCode(AppConfig.getInstance().getAppContext()));
	}
	
	public static String getAndroidVersion() {
		return AppUtils.getAndroidVersion();
	}

	public static String getChannelId() {
		return CommonSettings.getSharedInstance().getChannelId();
	}

	/**
	 * Width comes first: a 1080 by 1920 screen gives "1080*1920".
	 */
	public static String getResolution() {
		int wh[] = AppUtils.getScreenWH(AppConfig.getInstance().getAppContext());
		return String.format("%d*%d", wh[0], wh[1]);
	}
	
	public static long getAvailableInternalMemorySize() {
		return AppUtils.getAvailableInternalMemorySize();
	}
	
	public static long getTotalInternalMemorySize() {
		return AppUtils.getTotalInternalMemorySize();
	}
	public static long getProcessUsedMemory() {
		return AppUtils.getProcessUsedMemory(AppConfig.getInstance().getAppContext());
	}
	
	public static String getClientGUID() {
		return AppConfig.getInstance().getClientGUID();
	}
	
	public static String getAndroidId() {
		return AppConfig.getInstance().getAndroidIdHash();
	}
	
	/**
	 * The token is the MD5 hash of getDeviceId(), not the raw id.
	 */
	public static String getPushDeviceToken() {
		String deviceToken = getDeviceId();
		deviceToken = SecurityUtil.md5Hash(deviceToken);
		return deviceToken;
	}
	
	public static String getPackageName() {
		return AppConfig.getInstance().getAppContext().getPackageName();
	}
	
	/**
	 * Vibrates only when the "DeviceShake" setting is on. The default is true, so an unset value
	 * still vibrates.
	 */
	public static void vibrate() {
		if(AppConfig.getInstance().getValue("DeviceShake", true)){
			AppUtils.vibrate(AppConfig.getInstance().getAppContext());
		}
	}
	
	/**
	 * URLs ending in ".apk" go to the APK downloader and all others open in the browser. The
	 * suffix check is case-sensitive, so ".APK" goes to the browser.
	 */
	public static void openUrl(String url) {
		Context context = AppConfig.getInstance().getAppContext();
		if (url.endsWith(".apk")) {
			ApkDownloader.downloadApk(context, url);
		} else {
			AppUtils.openBrowser(context, url);
		}
	}

	public static String getNetworkTypeName() {
		return AppUtils.getNetworkTypeName(AppConfig.getInstance().getAppContext());
	}

	public static String getOperatorName() {
		return AppUtils.getOperatorName();
	}
	
	public static String getAppName() {
		return AppUtils.getAppName(AppConfig.getInstance().getAppContext());
	}
	
	public static String getShopItemFilter() {
		return CommonSettings.getSharedInstance().getShopItemFilter();
	}
	
	public static String getIpAddress() {
		return AppUtils.getIpAddress(AppConfig.getInstance().getAppContext());
	}
	
	public static String getLocalMacAddress() {
		return AppUtils.getLocalMacAddress(AppConfig.getInstance().getAppContext());
	}

	public static boolean isPackageInstalled(String packageName) {
		return AppUtils.isPackageInstalled(AppConfig.getInstance().getAppContext(), packageName);
	}
	
	public static int getDefaultLanguage() {
		return CommonSettings.getSharedInstance().getDefaultLanguage();
	}

	public static void openAppPageInMarket(String packageName) {
		AppUtils.openAppPageInMarket(packageName);
	}
}
