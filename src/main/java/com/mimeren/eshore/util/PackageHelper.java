/*
 * Package-manager helpers. They cover a signing-certificate digest for a package, the set of
 * packages that have launcher activities, and an APK path lookup. They also read and write a
 * channel name in the "channel" preferences, which buildClientTag joins with the package name and
 * version code from DeviceInfo.
 */
package com.mimeren.eshore.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.text.TextUtils;

import java.io.ByteArrayInputStream;
import java.security.MessageDigest;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import com.mimeren.eshore.ctsdk.DeviceInfo;

public class PackageHelper {

	public static String getSignatureHash(PackageManager packageManager, PackageInfo packageInfo) {
		String hash = null;
		ByteArrayInputStream stream = null;
		
		// Null input gives null, while any failure later on gives an empty string.
		if (packageManager == null || packageInfo == null) {
			return hash;
		}
		
		StringBuilder hashBuilder = new StringBuilder();
		
		try {
			PackageInfo p = packageManager.getPackageInfo(packageInfo.packageName, PackageManager.GET_SIGNATURES);
			// Only the first signature is used, and it is parsed as X.509 certificates.
			byte[] signatureArray = p.signatures[0].toByteArray();
			stream = new ByteArrayInputStream(signatureArray);
			
			CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
			Collection<? extends Certificate> certificates = certificateFactory
					.generateCertificates(stream);

			HashMap<String, byte[]> certificateTable = new HashMap<String, byte[]>();
			Iterator<? extends Certificate> it = certificates.iterator();
			int counter = 0;

			while (it.hasNext()) {
				Certificate certificate = it.next();
				byte[] encodedCertificate = certificate.getEncoded();
				// Keys are the running index as text, so "0" always holds the first certificate
				// parsed.
				certificateTable.put("" + counter, encodedCertificate);
				counter++;
			}

			MessageDigest sha1 = MessageDigest.getInstance("sha-1");

			if (certificateTable.get("0") != null) {
				byte[] firstCertificate = certificateTable.get("0");
				sha1.update(firstCertificate);
				byte[] val = sha1.digest();

				counter = 0;
				while (counter < val.length) {
					// Each digest byte is appended as a signed decimal with no separator, so bytes
					// 0x0A and 0xFF give "10-1". The result has no fixed length.
					hashBuilder.append(val[counter]);
					counter++;
				}
			}
		} catch (Exception e) {

		} finally {
			IoUtils.closeQuietly(stream);
		}

		hash = hashBuilder.toString();

		return hash;
	}

	public static HashSet<String> getLauncherPackages(Context context) {
		HashSet<String> res = new HashSet<String>();
		
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		// Every activity that answers MAIN with the LAUNCHER category adds its package. The set
		// keeps each package once, even when it has several launcher activities.
		List<ResolveInfo> activities = context.getPackageManager().queryIntentActivities(intent, 0);
		if (activities != null) {
			for (ResolveInfo ri : activities) {
				res.add(ri.activityInfo.packageName);
			}
		}
		
		return res;
		
	}

	public static String getChannelName(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("channel", Context.MODE_PRIVATE);
		// An unset channel reads as the empty string.
		String channelName = prefs.getString("channel_name", "");

		return channelName;
	}

	public static boolean setChannelName(Context context, String channelName) {
		SharedPreferences prefs = context.getSharedPreferences("channel", Context.MODE_PRIVATE);
		// commit writes synchronously and returns whether the write succeeded.
		boolean result = prefs.edit().putString("channel_name", channelName).commit();
		return result;
	}

	public static String getApkPath(Context context, String packageName) {
		String apkPath = null;
		PackageManager pms = context.getPackageManager();
		// An empty name, or a package that is not installed, returns null.
		if (!TextUtils.isEmpty(packageName)) {
			try {
				PackageInfo pi = pms.getPackageInfo(packageName, 12800);
				apkPath = pi.applicationInfo.sourceDir;
			} catch (PackageManager.NameNotFoundException e) {
				// ignore
			}
		}
		
		return apkPath;
	}
	
	public static String buildClientTag(Context context) {
		DeviceInfo deviceInfo = DeviceInfo.getInstance();
		// For example, package "p" on channel "c" with version code 7 gives "p_c_7"; an unset
		// channel gives "p__7".
		String tag = deviceInfo.getPackageName() + "_" + getChannelName(context) + "_" + deviceInfo.getVersionCode();
		return tag;
	}
	
}
