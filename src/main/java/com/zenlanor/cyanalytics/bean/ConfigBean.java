/*
 * Carries device and app identity fields and converts them to a JSON object. Each setter returns
 * this, so calls can be chained, for example new ConfigBean().setAppKey(k).setChannelId(3).
 * toJSONObject writes the fields under keys equal to their names. Each put has its own try block,
 * so a JSONException only prints a stack trace and that one key is skipped. sessionId has a getter
 * and a setter but is not among the keys written.
 */
package com.zenlanor.cyanalytics.bean;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfigBean {
	/**
	 * sv is the only field with a non-default start value; the ints start at 0 and the other
	 * strings at null until set.
	 */
	private String sv = "1.0";//版本号*
	private int sdkVer;//客户端SDK版本*
	private String udid;//设备唯一标识*
	private String mac;//MAC地址*
	private String imei;//物理设备标识符*
	private String osType;//设备操作系统类型*
	private String osVer;//设备操作系统版本号*
	private String appKey;//应用唯一标识*
	private int appVerCode;//应用版本代码*
	private int channelId;//渠道标识码*
	private String sessionId;

	public String getSv() {
		return sv;
	}

	public ConfigBean setSv(String sv) {
		this.sv = sv;
		return this;
	}

	public int getSdkVer() {
		return sdkVer;
	}

	public ConfigBean setSdkVer(int sdkVer) {
		this.sdkVer = sdkVer;
		return this;
	}

	public String getUdid() {
		return udid;
	}

	public ConfigBean setUdid(String udid) {
		this.udid = udid;
		return this;
	}

	public String getMac() {
		return mac;
	}

	public ConfigBean setMac(String mac) {
		this.mac = mac;
		return this;
	}

	public String getImei() {
		return imei;
	}

	public ConfigBean setImei(String imei) {
		this.imei = imei;
		return this;
	}

	public String getOsType() {
		return osType;
	}

	public ConfigBean setOsType(String osType) {
		this.osType = osType;
		return this;
	}

	public String getOsVer() {
		return osVer;
	}

	public ConfigBean setOsVer(String osVer) {
		this.osVer = osVer;
		return this;
	}

	public String getAppKey() {
		return appKey;
	}

	public ConfigBean setAppKey(String appKey) {
		this.appKey = appKey;
		return this;
	}

	public int getAppVerCode() {
		return appVerCode;
	}

	public ConfigBean setAppVerCode(int appVerCode) {
		this.appVerCode = appVerCode;
		return this;
	}

	public int getChannelId() {
		return channelId;
	}

	public ConfigBean setChannelId(int channelId) {
		this.channelId = channelId;
		return this;
	}

	public String getSessionId() {
		return sessionId;
	}

	public ConfigBean setSessionId(String sessionId) {
		this.sessionId = sessionId;
		return this;
	}

	/**
	 * Never throws. Errors are caught per key, so the result may lack only the keys whose put
	 * failed, and the keys are written in the order the fields are declared.
	 */
	public JSONObject toJSONObject() {
		JSONObject jo = new JSONObject();
		try {
			jo.put("sv", sv);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			jo.put("sdkVer", sdkVer);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			jo.put("udid", udid);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			jo.put("mac", mac);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			jo.put("imei", imei);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			jo.put("osType", osType);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			jo.put("osVer", osVer);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			jo.put("appKey", appKey);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			jo.put("appVerCode", appVerCode);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			jo.put("channelId", channelId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The returned object is new on each call, so changing it does not affect the bean.
		return jo;
	}
}
