/*
 * Builds a filled-in BatchBean in one static call. It combines fixed protocol constants, device
 * and OS details looked up through CyouUtil and Build, app identity from the package, and the
 * caller's key, channel, flags and session id. Each Build read and the screen and network lookups
 * sit in their own try block, so a failure there leaves only that field unset and the rest are
 * still filled.
 */
package com.zenlanor.cyanalytics.bean;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Build;

import com.zenlanor.cyanalytics.util.CyouUtil;

import java.util.Date;

public class BatchBeanFactory {
	/**
	 * The NewApi suppression covers the read of Build.SERIAL, which is reached only when SDK_INT
	 * is above 8.
	 */
	@SuppressLint("NewApi")
	public static BatchBean getInitialedBatchBean(Context context, String appKey, boolean isCyou, int channelId, boolean isBundle, String sessionId) {
		BatchBean bean = new BatchBean();
		// These three values are fixed; sv here is "2.0", while ConfigBean starts its sv at "1.0".
		bean.setSv("2.0");
		bean.setSdkVer(1);
		bean.setSdkType("client");
		bean.setUdid(CyouUtil.getUDID(context));
		bean.setMac(CyouUtil.getMacAddress(context));
		bean.setImei(CyouUtil.getIMEI(context));
		bean.setOsType("Android");
		try {
			bean.setOsVer(android.os.Build.VERSION.RELEASE);
		} catch(Exception e) {;}
		bean.setSn(CyouUtil.getSerialNumber(context));
		
		bean.setAppKey(appKey);
		bean.setAppVerCode(CyouUtil.getVersionCode(context));
		bean.setAppVerName(CyouUtil.getVersionName(context));
		bean.setPn(CyouUtil.getPackageName(context));
		
		// Booleans are stored as ints, 1 for true and 0 for false, so isCyou true gives cyou 1;
		// isBundle below follows the same rule.
		bean.setCyou(isCyou ? 1 : 0);

		try {
			// On SDK level 8 or lower, the literal "no_serial" is stored instead.
			if (Build.VERSION.SDK_INT > 8) {
				bean.setHwSerial(android.os.Build.SERIAL);
			} else {
				bean.setHwSerial("no_serial");
			}
		} catch(Exception e) {;}
		try {
			bean.setHwBrand(android.os.Build.BRAND);
		} catch(Exception e) {;}
		try {
			bean.setHwDevice(android.os.Build.DEVICE);
		} catch(Exception e) {;}
		try {
			bean.setHwModel(android.os.Build.MODEL);
		} catch(Exception e) {;}
		try {
			bean.setHwHardware(android.os.Build.HARDWARE);
		} catch(Exception e) {;}
		try {
			bean.setHwId(android.os.Build.ID);
		} catch(Exception e) {;}
		try {
			// Screen metrics need an Activity, so for any other Context ro stays unset;
			// "1920_1080" is used only when the lookup throws.
			if (context instanceof Activity) {
				bean.setRo(CyouUtil.getDisplayMetrics((Activity) context));
			}
		} catch(Exception e) {
			bean.setRo("1920_1080");
		}
		try {
			bean.setNt(CyouUtil.getNetworkName(context));
		} catch(Exception e) {;}
		
		bean.setChannelId(channelId);
		bean.setBundle(isBundle ? 1 : 0);
		// dvt is the creation time in milliseconds since the epoch.
		bean.setDvt(new Date().getTime());
		bean.setSessionId(sessionId);
		
		return bean;
	}
}
