/*
 * Parses the time service reply and keeps only currentTime, in milliseconds. Other fields such as
 * code are not read.
 */
package com.zenlanor.cyanalytics.bean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Answer of the time service: {"code":0,"currentTime":ms}.
 */
public class ProvenTimeResponseBean {
	private long currentTime;

	/**
	 * Never returns null: a body without the time throws JSONException.
	 */
	public static ProvenTimeResponseBean fromJSON(String json) throws JSONException {
		ProvenTimeResponseBean bean = new ProvenTimeResponseBean();
		// Throws JSONException when the body is not JSON or the value cannot become a long.
		bean.currentTime = new JSONObject(json).getLong("currentTime");
		return bean;
	}

	public long getCurrentTime() {
		return currentTime;
	}
}
