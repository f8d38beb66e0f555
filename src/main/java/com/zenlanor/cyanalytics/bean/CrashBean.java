/*
 * Carries one crash's description and stack trace together with a session id and two time values,
 * serialized by toJSONObject.
 */
package com.zenlanor.cyanalytics.bean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Crash record: description and stack trace. The local id is never serialized.
 */
public class CrashBean extends TrackBean {
	private int id;
	private String sid;
	private String description;
	private String stacks;
	/**
	 * -1 marks a time that was never set, and it is written as -1 rather than left out.
	 */
	private long dvt = -1;
	private long pvt = -1;

	public CrashBean() {
	}

	public CrashBean(String description, String stacks) {
		this.description = description;
		this.stacks = stacks;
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
	 * Returns true while the description is null.
	 */
	public boolean isIncomplete() {
		// Here only the two-argument constructor sets description, and passing null to it also
		// gives an incomplete bean.
		return description == null;
	}

	@Override
	public JSONObject toJSONObject() throws JSONException {
		JSONObject jo = new JSONObject();
		jo.put("description", description);
		jo.put("stacks", stacks);
		jo.put("dvt", dvt);
		jo.put("pvt", pvt);
		// A null sid, description or stacks leaves that key out.
		jo.put("sid", sid);
		return jo;
	}
}
