package com.zenlanor.cyanalytics.bean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Defaults: sid reads "", pvt reads -1, setters ignore input, isIncomplete returns false.
 */
public abstract class TrackBean {
	public abstract void setDvt(long dvt);
	public abstract JSONObject toJSONObject() throws JSONException;
	
	public String getSid(){
		return "";
	}
	public void setSid(String sid){	}
	public long getPvt() {
		return -1;
	}
	public void setPvt(long pvt) {
	}
	public boolean isIncomplete() {
		return false;
	}
}
