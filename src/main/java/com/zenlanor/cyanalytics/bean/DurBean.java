/*
 * A duration record with a session id and two times, serialized by toJSONObject. -1 marks a value
 * not yet set.
 */
package com.zenlanor.cyanalytics.bean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Online duration in ms. The local id is never serialized.
 */
public class DurBean extends TrackBean {
	private int id;
	private String sid;
	private long dur = -1;
	private long dvt = -1;
	private long pvt = -1;

	public DurBean() {
	}

	public DurBean(long dur) {
		this.dur = dur;
	}

	public void setSid(String sid) {
		this.sid = sid;
	}
	public void setDvt(long dvt) {
		this.dvt = dvt;
	}
	public void setPvt(long pvt) {
		this.pvt = pvt;
	}

	/**
	 * Returns true while dur is still -1.
	 */
	public boolean isIncomplete() {
		// DurBean(-1) also counts as incomplete, since -1 is the sentinel.
		return dur == -1;
	}

	@Override
	public JSONObject toJSONObject() throws JSONException {
		JSONObject jo = new JSONObject();
		jo.put("dur", dur);
		jo.put("dvt", dvt);
		jo.put("pvt", pvt);
		// A null sid leaves the key out, while -1 values are still written.
		jo.put("sid", sid);
		return jo;
	}
}
