/*
 * Holds the header fields of an analytics upload and turns them into a JSONObject. Every field has
 * only a setter, so values leave the object only through toJSONObjectWithoutEvents, under JSON
 * keys spelled like the field names. Numeric fields default to 0 and are always written.
 */
package com.zenlanor.cyanalytics.bean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Common header of every upload: device, app, channel and session. The event arrays are added by
 * the tracker.
 */
public class BatchBean {
	private String sv;
	private int sdkVer;
	private String sdkType;
	private String udid;
	private String mac;
	private String imei;
	private String osType;
	private String osVer;
	private String sn;
	private String appKey;
	private int appVerCode;
	private String appVerName;
	private String pn;
	private int cyou;
	private String hwSerial;
	private String hwBrand;
	private String hwDevice;
	private String hwModel;
	private String hwHardware;
	private String hwId;
	private String ro;
	private String nt;
	private int channelId;
	private int bundle;
	private long dvt;
	private String sessionId;
	private long pvt;

	public void setSv(String sv) {
		this.sv = sv;
	}
	public void setSdkVer(int sdkVer) {
		this.sdkVer = sdkVer;
	}
	public void setSdkType(String sdkType) {
		this.sdkType = sdkType;
	}
	public void setUdid(String udid) {
		this.udid = udid;
	}
	public void setMac(String mac) {
		this.mac = mac;
	}
	public void setImei(String imei) {
		this.imei = imei;
	}
	public void setOsType(String osType) {
		this.osType = osType;
	}
	public void setOsVer(String osVer) {
		this.osVer = osVer;
	}
	public void setSn(String sn) {
		this.sn = sn;
	}
	public void setAppKey(String appKey) {
		this.appKey = appKey;
	}
	public void setAppVerCode(int appVerCode) {
		this.appVerCode = appVerCode;
	}
	public void setAppVerName(String appVerName) {
		this.appVerName = appVerName;
	}
	public void setPn(String pn) {
		this.pn = pn;
	}
	public void setCyou(int cyou) {
		this.cyou = cyou;
	}
	public void setHwSerial(String hwSerial) {
		this.hwSerial = hwSerial;
	}
	public void setHwBrand(String hwBrand) {
		this.hwBrand = hwBrand;
	}
	public void setHwDevice(String hwDevice) {
		this.hwDevice = hwDevice;
	}
	public void setHwModel(String hwModel) {
		this.hwModel = hwModel;
	}
	public void setHwHardware(String hwHardware) {
		this.hwHardware = hwHardware;
	}
	public void setHwId(String hwId) {
		this.hwId = hwId;
	}
	public void setRo(String ro) {
		this.ro = ro;
	}
	public void setNt(String nt) {
		this.nt = nt;
	}
	public void setChannelId(int channelId) {
		this.channelId = channelId;
	}
	public void setBundle(int bundle) {
		this.bundle = bundle;
	}
	public void setDvt(long dvt) {
		this.dvt = dvt;
	}
	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}
	public void setPvt(long pvt) {
		this.pvt = pvt;
	}

	/**
	 * The header only; unset strings are left out.
	 */
	public JSONObject toJSONObjectWithoutEvents() throws JSONException {
		// JSONObject.put with a null value removes the key, which is how unset strings drop out.
		// Empty strings are still written.
		JSONObject jo = new JSONObject();
		// The keys are literal strings, so renaming a field leaves the output unchanged, while
		// editing a key changes the JSON produced.
		jo.put("sv", sv);
		jo.put("sdkVer", sdkVer);
		jo.put("sdkType", sdkType);
		jo.put("udid", udid);
		jo.put("mac", mac);
		jo.put("imei", imei);
		jo.put("osType", osType);
		jo.put("osVer", osVer);
		jo.put("sn", sn);
		jo.put("appKey", appKey);
		jo.put("appVerCode", appVerCode);
		jo.put("appVerName", appVerName);
		jo.put("pn", pn);
		jo.put("cyou", cyou);
		jo.put("hwSerial", hwSerial);
		jo.put("hwBrand", hwBrand);
		jo.put("hwDevice", hwDevice);
		jo.put("hwModel", hwModel);
		jo.put("hwHardware", hwHardware);
		jo.put("hwId", hwId);
		jo.put("ro", ro);
		jo.put("nt", nt);
		jo.put("channelId", channelId);
		jo.put("bundle", bundle);
		jo.put("dvt", dvt);
		jo.put("sessionId", sessionId);
		jo.put("pvt", pvt);
		return jo;
	}
}
