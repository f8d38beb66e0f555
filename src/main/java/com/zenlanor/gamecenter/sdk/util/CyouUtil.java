/*
 * Static helpers that read device identifiers, screen size, build details and network state from
 * Android system services. getDeviceId and getUDID keep the first value they find in the private
 * SharedPreferences file PREFS_FILE, so later calls return the same value even if the source
 * changes. getUSERID recomputes an MD5 hash of several identifiers on every call. Several lookups
 * catch failures and return a fixed fallback string or null instead.
 */
package com.zenlanor.gamecenter.sdk.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;

import com.zenlanor.cyanalytics.log.CYLog;

import java.io.UnsupportedEncodingException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Enumeration;
import java.util.UUID;

/**
 * 工具类
 * 
 */
public class CyouUtil {

	// 默认PREFS文件名
	protected final static String PREFS_FILE = "cyou_device_info.xml";
	/**
	 * Key under which getDeviceId caches the telephony device ID in PREFS_FILE.
	 */
	protected final static String PREFS_DEVICE_ID = "cyou_device_id";
	/**
	 * Key under which getUDID caches its generated UUID string in PREFS_FILE. Clearing it makes
	 * the next call derive a new value.
	 */
	protected final static String PREFS_UUID = "cyou_uuid";

	/** 网络类型 */
	private static final int WIFI = 1;
	/**
	 * Codes returned by getNetworkType. Any other network, or no active network, gives -1.
	 */
	private static final int CMWAP = 2;
	private static final int CMNET = 3;

	/**
	 * 判断字符串是否相等，兼容了英文与中文
	 * 
	 * @param one
	 *            第一个字符串
	 * @param other
	 *            第二个字符串
	 * @return 若相等则返回true，反之false
	 */
	public static boolean isStringEqual(String one, String other) {
		// Returns false when either argument is null, including when both are null. Comparison is
		// exact and case-sensitive, so "a" and "A" differ.
		boolean result = false;

		if (one != null && other != null && one.length() == other.length()) {
			try {
				byte[] oneBytes = one.getBytes("UTF-8");
				byte[] otherBytes = other.getBytes("UTF-8");

				// The byte lengths can differ even when the char lengths match. For example, "a"
				// is one UTF-8 byte and "中" is three, so the pair fails here.
				if (oneBytes.length == otherBytes.length) {

					result = true;
					for (int i = 0, len = oneBytes.length; i < len; i++) {
						if (oneBytes[i] != otherBytes[i]) {
							result = false;
							break;
						}
					}
				}

			} catch (UnsupportedEncodingException e) {
				// Every Java platform must support UTF-8, so this catch is not expected to run. If
				// it did, result would stay false.
				e.printStackTrace();
			}
		}

		return result;
	}

	/**
	 * 判断网络是否可用
	 * 
	 * @param context
	 *            上下文
	 * @return true：有网络<br/>
	 *         false：无网络
	 */
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getApplicationContext().getSystemService(
						Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return false;
		}

		NetworkInfo info = cm.getActiveNetworkInfo();
		// This checks only the active network's availability flag. It does not test whether any
		// remote host can be reached.
		if (info == null || !info.isAvailable()) {
			return false;
		}

		return true;
	}

	/**
	 * 获取Mac地址(去掉冒号)
	 * 
	 * @param context
	 *            上下文
	 * @return Mac地址
	 */
	public static String getMacAddress(Context context) {
		if (context == null)
			return null;

		// This fallback is returned when there is no connection info, the MAC is empty, or a
		// lookup throws. Otherwise the colons are stripped, so "aa:bb:cc:dd:ee:ff" becomes
		// "aabbccddeeff".
		String mac = "000000000000";

		try {
			final WifiManager wifi = (WifiManager) context
					.getSystemService(Context.WIFI_SERVICE);
			WifiInfo info = null;
			if (wifi != null)
				info = wifi.getConnectionInfo();
			if (info != null) {
				if (!TextUtils.isEmpty(info.getMacAddress()))
					mac = info.getMacAddress().replace(":", "");
			} else {
				return mac;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return mac;
	}

	/**
	 * 获取手机真实连上wifi的MAC
	 * <p>
	 * <strong>此方法并非获取有线网Mac地址</strong>
	 * </p>
	 * 
	 * @param context
	 *            上下文
	 * @return 手机本地MAC
	 */
	public static String getLocalMacAddress(Context context) {
		if (context == null)
			return null;

		WifiManager wifi = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		// WifiInfo是一个已经建立的网络连接的信息，这部分包括（例如，链路速率，
		// ip地址，wifi速率等 ）和几个新的网络接入点的出现，可以在WifiMonitor相关的事件探测到。
		WifiInfo info = wifi.getConnectionInfo();

		// Unlike getMacAddress, this keeps the colons and returns whatever WifiInfo reports, even
		// null or empty. The zero string is used only when there is no connection info.
		if (info != null) {
			return info.getMacAddress();
		}

		return "000000000000";
	}

	/**
	 * 根据Activity获取高宽分辨率字符串
	 * 
	 * @param activity
	 *            Activity
	 * @return 高宽分辨率字符串；如：800_400
	 */
	public static String getResolutionString(Activity activity) {
		if (activity == null)
			return null;

		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);

		int screenWidth = dm.widthPixels;

		int screenHeight = dm.heightPixels;

		StringBuilder builder = new StringBuilder();

		// Height comes first, so a 1080 × 1920 portrait screen yields "1920_1080".
		builder.append(screenHeight);
		builder.append("_");
		builder.append(screenWidth);

		return builder.toString();
	}

	/**
	 * 获取设备ID<br/>
	 * 生成规则：首次取deviceId，根据Activity上下文保存在配置文件，以后同活动获取此值
	 * 
	 * @return 设备ID
	 */
	public static String getDeviceId(Context context) {

		String deviceId = null;

		if (context != null) {
			SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE,
					Context.MODE_PRIVATE);

			deviceId = prefs.getString(PREFS_DEVICE_ID, null);

			// The telephony lookup runs only on the first call, or while nothing is stored under
			// PREFS_DEVICE_ID.
			if (deviceId == null) {
				final TelephonyManager tm = (TelephonyManager) context
						.getSystemService(Context.TELEPHONY_SERVICE);

				deviceId = tm.getDeviceId();

				// commit writes synchronously, so the value is on disk before the method returns.
				prefs.edit().putString(PREFS_DEVICE_ID, deviceId).commit();
			}
		}

		// 返回生成的唯一识别码
		return deviceId;
	}

	/**
	 * 获取设备唯一码<br/>
	 * 生成逻辑：<br/>
	 * 首先，根据Activity上下文从配置文件内读取。<br/>
	 * 若不存在则 a)获取android_id，并过滤掉不想要的值，对其使用nameUUIDFromBytes生成UUID；<br/>
	 * b)若android_id被过滤，则使用IMEI通过nameUUIDFromBytes生成UUID；<br/>
	 * c)若TM得到null，则随机产生唯一码 <br/>
	 * d)保存入配置文件。
	 * 
	 * @param activity
	 *            Activity
	 * @return 设备唯一码，；若传入Activity为Null则返回null
	 */
	public static String getUDID(Context activity) {

		if (activity == null)
			return null;

		String uniqueId = null;

		// 首先从XML内获取UUID
		final SharedPreferences prefs = activity.getSharedPreferences(
				PREFS_FILE, Context.MODE_PRIVATE);
		uniqueId = prefs.getString(PREFS_UUID, null);

		// The derivation below runs only when no UUID is cached. nameUUIDFromBytes always maps the
		// same bytes to the same UUID, so the android_id and IMEI branches give stable results.
		if (uniqueId == null) {
			// 1. 获取ANDROID_ID
			String androidId = Settings.Secure.getString(
					activity.getContentResolver(),
					Settings.Secure.ANDROID_ID);
			// 过滤掉：9774d56d682e549c
			if (!"9774d56d682e549c".equals(androidId)) {
				try {
					uniqueId = UUID.nameUUIDFromBytes(
							androidId.getBytes("utf8")).toString();

				} catch (UnsupportedEncodingException e) {
					// The checked exception is rethrown unchecked, so the caller sees a crash
					// instead of a null ID.
					throw new RuntimeException(e);
				}
			} else {
				// 2. 若为被过滤的值，则从电话管理器中获取
				final TelephonyManager tm = (TelephonyManager) activity
						.getSystemService(Context.TELEPHONY_SERVICE);

				final String tmDevice = tm.getDeviceId();

				if (tmDevice != null) {
					try {
						uniqueId = UUID.nameUUIDFromBytes(
								tmDevice.getBytes("utf8")).toString();

					} catch (UnsupportedEncodingException e) {
						throw new RuntimeException(e);
					}
				}

				// 3. 若电话管理器返回为NUll，则生成随机的UUID
				else {
					// This random value stays stable only because it is saved below. It changes if
					// PREFS_UUID is cleared.
					uniqueId = UUID.randomUUID().toString();
				}
			}

			// 4. 保存到配置文件内
			prefs.edit().putString(PREFS_UUID, uniqueId).commit();
		}

		// 返回生成的唯一识别码
		return uniqueId;
	}

	/**
	 * 获取SIM卡的序列号<br/>
	 * 注意：当手机卡欠费、手机卡丢失、手机卡被盗之后管理商可能会将sn屏蔽，本函数返回一个默认值0000000000
	 * 
	 * @param context
	 *            上下文
	 * @return SIM序列号
	 */
	public static String getSerialNumber(Context context) {

		if (context == null)
			return null;

		String serialNumber = "";

		try {
			TelephonyManager telephonyManager = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			serialNumber = telephonyManager.getSimSerialNumber();
		} catch (Exception e) {

		}
		// A null result, an empty result or any exception from the telephony lookup all give
		// "0000000000".
		if (TextUtils.isEmpty(serialNumber)) {
			return "0000000000";
		}

		return serialNumber;
	}

	/**
	 * 获取IMEI序列号(手机串号)<br/>
	 * 
	 * @param context
	 *            上下文
	 * @return IMEI序列号；获取失败则返回null
	 */
	public static String getIMEI(Context context) {

		if (context == null)
			return null;

		String imei = null;

		try {
			TelephonyManager tm = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			// Any exception from the lookup, such as a missing phone-state permission, is
			// swallowed and null is returned.
			imei = tm.getDeviceId();
		} catch (Exception e) {

		}

		return imei;
	}

	/**
	 * 获得当前网络类型<br/>
	 * 
	 * @param mycontext
	 *            上下文
	 * @return 网络类型；如果为WIFI则返回WIFI(1)；移动网络为CMNET(3)或CMWAP(2)；否则为-1
	 */
	public static int getNetworkType(Context mycontext) {
		int iNetType = -1;

		ConnectivityManager manager = (ConnectivityManager) mycontext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		if (info != null) {
			int iNetworkType = info.getType();
			switch (iNetworkType) {// 是GPRS手机
			case ConnectivityManager.TYPE_MOBILE: {
				info.getSubtype();
				final String extraInfo = info.getExtraInfo();
				// Only extra info equal to "cmnet", ignoring case, gives CMNET (3). Anything else,
				// including null extra info or "3gwap", gives CMWAP (2).
				if (extraInfo != null && extraInfo.toLowerCase().equals
					// 分为cmwap(GPRS+WAP) 和 cmnet(纯手机网络GPRS+2G)
					("cmnet")) {
					iNetType = CMNET;
				} else {
					iNetType = CMWAP;
				}
				break;
			}
				// 是WIFI
			case ConnectivityManager.TYPE_WIFI: {
				iNetType = WIFI;
				break;
			}
			default:
				iNetType = -1;
				break;

			}
		}
		return iNetType;
	}

	/**
	 * 取得设备系统信息
	 * 
	 * @return 设备系统信息
	 */
	public static String getDeviceInfo() {
		// Writes one "NAME value" line per Build field, each ending in a newline. PRODUCT appears
		// both first and again after MODEL.
		StringBuilder buildDeviceInfo = new StringBuilder();

		buildDeviceInfo.append("PRODUCT ").append(Build.PRODUCT).append("\n");
		buildDeviceInfo.append("BOARD ").append(Build.BOARD).append("\n");
		buildDeviceInfo.append("BOOTLOADER ").append(Build.BOOTLOADER)
				.append("\n");
		buildDeviceInfo.append("BRAND ").append(Build.BRAND).append("\n");
		buildDeviceInfo.append("CPU_ABI ").append(Build.CPU_ABI).append("\n");
		buildDeviceInfo.append("CPU_ABI2 ").append(Build.CPU_ABI2).append("\n");
		buildDeviceInfo.append("DEVICE ").append(Build.DEVICE).append("\n");
		buildDeviceInfo.append("DISPLAY ").append(Build.DISPLAY).append("\n");
		buildDeviceInfo.append("FINGERPRINT ").append(Build.FINGERPRINT)
				.append("\n");
		buildDeviceInfo.append("HARDWARE ").append(Build.HARDWARE).append("\n");
		buildDeviceInfo.append("HOST ").append(Build.HOST).append("\n");
		buildDeviceInfo.append("ID ").append(Build.ID).append("\n");
		buildDeviceInfo.append("MANUFACTURER ").append(Build.MANUFACTURER)
				.append("\n");
		buildDeviceInfo.append("MODEL ").append(Build.MODEL).append("\n");
		buildDeviceInfo.append("PRODUCT ").append(Build.PRODUCT).append("\n");
		buildDeviceInfo.append("RADIO ").append(Build.RADIO).append("\n");
		buildDeviceInfo.append("TAGS ").append(Build.TAGS).append("\n");
		buildDeviceInfo.append("TIME ").append(Build.TIME).append("\n");
		buildDeviceInfo.append("TYPE ").append(Build.TYPE).append("\n");
		buildDeviceInfo.append("USER ").append(Build.USER).append("\n");

		return buildDeviceInfo.toString();
	}

	/**
	 * 获得手机ip.
	 * 
	 * @return String.
	 */
	public static String getPhoneIpAddress() {
		// Returns the first non-loopback IPv4 address in interface enumeration order and skips
		// IPv6 addresses. If none is found or enumeration throws, it returns the empty string.
		try {
			final Enumeration<NetworkInterface> en = NetworkInterface
					.getNetworkInterfaces();

			while (en.hasMoreElements()) {
				final NetworkInterface nif = en.nextElement();
				final Enumeration<InetAddress> ip = nif.getInetAddresses();

				while (ip.hasMoreElements()) {
					final InetAddress ep = ip.nextElement();
					if (!ep.isLoopbackAddress()
							&& (ep instanceof Inet4Address)) {
						return ep.getHostAddress().toString();
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return "";
	}

	/**
	 * Builds one string from the telephony device ID, 15 build-derived characters, the android_id,
	 * the Wi-Fi MAC and the suffix "newID". It then hashes that string with MD5 into 32 uppercase
	 * hex digits, so the same inputs always give the same ID. A null part is concatenated as the
	 * text "null".
	 */
	public static String getUSERID(Activity main) {
		// 每一项长度的个位数依次拼接在"35"之后
		String buildDigits = "35" + Build.BOARD.length() % 10 + Build.BRAND.length() % 10
				+ Build.CPU_ABI.length() % 10 + Build.DEVICE.length() % 10
				+ Build.DISPLAY.length() % 10 + Build.HOST.length() % 10
				+ Build.ID.length() % 10 + Build.MANUFACTURER.length() % 10
				+ Build.MODEL.length() % 10 + Build.PRODUCT.length() % 10
				+ Build.TAGS.length() % 10 + Build.TYPE.length() % 10
				+ Build.USER.length() % 10;

		TelephonyManager tm = (TelephonyManager) main
				.getSystemService(Context.TELEPHONY_SERVICE);

		String tmSerial = tm.getDeviceId();

		String androidId = Settings.Secure.getString(main.getContentResolver(),
				android.provider.Settings.Secure.ANDROID_ID);

		WifiManager wm = (WifiManager) main
				.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wm.getConnectionInfo();
		String macAddress = info.getMacAddress();

		String realId = tmSerial + buildDigits + androidId + macAddress + "newID";
		Log.e("uid", "" + realId);

		MessageDigest md5 = null;
		try {
			md5 = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		md5.update(realId.getBytes(), 0, realId.length());
		byte[] md5Digest = md5.digest();
		String userId = new String();
		// Masking with 0xFF makes each byte 0 to 255. Bytes up to 0xF get a leading zero, so 0x0A
		// becomes "0a" and every byte gives two digits.
		for (int i = 0; i < md5Digest.length; i++) {
			int b = (md5Digest[i] & 0xFF);
			if (b <= 0xF) {
				userId += "0";
			}
			userId += Integer.toHexString(b);
		}
		// Upper-casing makes the result differ from MD5Converter's lowercase output for the same
		// input.
		userId = userId.toUpperCase();
		CYLog.d("uid", "" + userId);
		return userId;
	}
}
