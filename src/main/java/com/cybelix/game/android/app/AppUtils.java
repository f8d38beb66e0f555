/*
 * Reads package, device, telephony, storage, memory and network facts through Android system
 * services, and offers a few actions: vibrating, keeping the screen on, opening a URL or store
 * page, and sending an SMS. Every method is static and stands alone; the telephony readers and
 * openAppPageInMarket go through the AppContext singleton, so AppContext.init must have run first.
 * Most readers turn a missing value or a failed lookup into "" or 0 instead of throwing.
 */
package com.cybelix.game.android.app;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Debug;
import android.os.Environment;
import android.os.StatFs;
import android.os.Vibrator;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.cybelix.game.android.AppContext;
import com.cybelix.game.android.utils.Log;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;
import java.util.Locale;

/**
 * Device and application information for the game, and a few device actions.
 */
public class AppUtils {
	private static final String TAG = "AppUtils";
	private static final long VIBRATE_MILLIS = 300;

	/**
	 * Looks up this package's own info with flags 0; a NameNotFoundException gives null, which
	 * each caller below turns into 0 or "".
	 */
	private static PackageInfo getPackageInfo(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	public static int getVersionCode(Context context) {
		PackageInfo info = getPackageInfo(context);
		return info == null ? 0 : info.versionCode;
	}

	public static String getVersionName(Context context) {
		PackageInfo info = getPackageInfo(context);
		return info == null ? "" : info.versionName;
	}

	/**
	 * Milliseconds since the epoch, or 0 when the package info cannot be read.
	 */
	public static long getFirstInstallTime(Context context) {
		PackageInfo info = getPackageInfo(context);
		return info == null ? 0 : info.firstInstallTime;
	}

	public static long getLastUpdateTime(Context context) {
		PackageInfo info = getPackageInfo(context);
		return info == null ? 0 : info.lastUpdateTime;
	}

	public static String getAppName(Context context) {
		return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
	}

	/** IMEI, else ANDROID_ID, else a random UUID, kept once found (see DeviceUuidFactory). */
	public static String getDeviceId(Context context) {
		// A SecurityException from the factory falls back to whatever AppConfig.getAndroidIdHash
		// returns.
		try {
			return new DeviceUuidFactory(context).getDeviceId();
		} catch (SecurityException e) {
			// Without READ_PHONE_STATE the IMEI cannot be read.
			Log.w(TAG, e);
			return AppConfig.getInstance().getAndroidIdHash();
		}
	}

	public static String getDeviceModel() {
		return Build.MODEL;
	}

	public static String getAndroidVersion() {
		return Build.VERSION.RELEASE;
	}

	public static String getDeviceLanguage() {
		return Locale.getDefault().getLanguage();
	}

	private static TelephonyManager getTelephonyManager() {
		// Goes through AppContext.getInstance, which is null before init, so calling this earlier
		// throws NullPointerException.
		return (TelephonyManager) AppContext.getInstance().getSystemService(Context.TELEPHONY_SERVICE);
	}

	/** The SIM's IMSI, or "" when it cannot be read. */
	public static String getSIMIMSI() {
		try {
			String imsi = getTelephonyManager().getSubscriberId();
			return imsi == null ? "" : imsi;
		} catch (SecurityException e) {
			Log.w(TAG, e);
			return "";
		}
	}

	public static String getOperatorName() {
		// Unlike getSIMIMSI, a SecurityException is not caught here; only a null name becomes "".
		String name = getTelephonyManager().getNetworkOperatorName();
		return name == null ? "" : name;
	}

	/** MCC+MNC of the SIM, e.g. "46000". */
	private static String getSimOperator() {
		String operator = getTelephonyManager().getSimOperator();
		return operator == null ? "" : operator;
	}

	public static boolean isChinaMobile() {
		// getSimOperator turns null into "", so these checks never throw on a missing SIM and all
		// of them return false then.
		String op = getSimOperator();
		return op.equals("46000") || op.equals("46002") || op.equals("46004") || op.equals("46007");
	}

	public static boolean isChinaUnicon() {
		String op = getSimOperator();
		return op.equals("46001") || op.equals("46006") || op.equals("46009");
	}

	public static boolean isChinaTelcom() {
		String op = getSimOperator();
		return op.equals("46003") || op.equals("46005") || op.equals("46011");
	}

	public static int[] getScreenWH(Context context) {
		// Fills the default display's metrics; the result is {width, height} in pixels, for
		// example {1080, 1920} on a portrait screen.
		DisplayMetrics dm = new DisplayMetrics();
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(dm);
		return new int[] { dm.widthPixels, dm.heightPixels };
	}

	public static long getAvailableInternalMemorySize() {
		// Bytes free on the partition that holds the data directory, read fresh on every call.
		return new StatFs(Environment.getDataDirectory().getPath()).getAvailableBytes();
	}

	public static long getTotalInternalMemorySize() {
		return new StatFs(Environment.getDataDirectory().getPath()).getTotalBytes();
	}

	/** Proportional set size of this process in bytes. */
	public static long getProcessUsedMemory(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Only this process's pid is asked for, so only the first entry is read.
		Debug.MemoryInfo[] infos = am.getProcessMemoryInfo(new int[] { android.os.Process.myPid() });
		if (infos == null || infos.length == 0 || infos[0] == null) {
			return 0;
		}
		// getTotalPss is in kilobytes; multiplying by 1024L gives bytes in long arithmetic, for
		// example 51200 KB becomes 52428800.
		return infos[0].getTotalPss() * 1024L;
	}

	/** Keeps the screen on (or lets it go off) while the activity is shown; safe from any thread. */
	public static void keepScreenOn(final Activity activity, final boolean on) {
		if (activity == null) {
			return;
		}
		// The flag change is posted to the UI thread; a call made on that thread runs at once.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (on) {
					activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				} else {
					activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				}
			}
		});
	}

	public static void vibrate(Context context) {
		// The null check skips vibrating when no vibrator service comes back.
		Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		if (vibrator != null) {
			vibrator.vibrate(VIBRATE_MILLIS);
		}
	}

	private static void startView(Context context, String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		// The new-task flag lets a context that is not an Activity, such as AppContext, start the
		// view.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			// A URL that no installed app can open is only logged.
			Log.w(TAG, e);
		}
	}

	public static void openBrowser(Context context, String url) {
		startView(context, url);
	}

	public static void openAppPageInMarket(String packageName) {
		// Uses AppContext, so it needs AppContext.init first; packageName is appended as given,
		// without encoding.
		startView(AppContext.getInstance(), "market://details?id=" + packageName);
	}

	/** "WIFI", the mobile network's subtype (e.g. "LTE"), or "" without a connection. */
	public static String getNetworkTypeName(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing connectivity service and a missing active network both lead to "".
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return "";
		}
		if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
			// Mobile networks report their subtype; every other connected type returns its type
			// name.
			return info.getSubtypeName();
		}
		return info.getTypeName();
	}

	/** The first IPv4 address of a network interface that is not the loopback, or "". */
	public static String getIpAddress(Context context) {
		try {
			// Interfaces and their addresses are walked in the order the system lists them, and
			// the first IPv4 address that is not loopback is returned, so with several interfaces
			// up the choice depends on that order.
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				for (InetAddress address : Collections.list(ni.getInetAddresses())) {
					if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
						return address.getHostAddress();
					}
				}
			}
		} catch (SocketException e) {
			Log.w(TAG, e);
		}
		return "";
	}

	public static String getLocalMacAddress(Context context) {
		// Uses the application context for the Wi-Fi service; a missing service, missing
		// connection info and a null MAC all give "".
		WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifi == null ? null : wifi.getConnectionInfo();
		return info == null || info.getMacAddress() == null ? "" : info.getMacAddress();
	}

	public static boolean isPackageInstalled(Context context, String packageName) {
		// Flags 0 fetch only the basic info; only whether the lookup throws matters, so the result
		// is dropped.
		try {
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * Sends text to number, split into as many SMS as it needs. The int argument names the SIM
	 * and is not used: the default SIM sends.
	 */
	public static void sendSMS(Context context, int sim, String number, String text) {
		// divideMessage cuts text into pieces that each fit one SMS; with no sent or delivery
		// intents passed, the outcome is never reported back.
		SmsManager sms = SmsManager.getDefault();
		sms.sendMultipartTextMessage(number, null, sms.divideMessage(text), null, null);
	}
}
