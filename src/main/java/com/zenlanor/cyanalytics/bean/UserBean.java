/*
 * Holds a user record: a registration id, a first-launch flag, user text, a session id and two
 * timestamps, which toJSONObject serializes. It replaces TrackBean's default sid, pvt and
 * isIncomplete behaviour with real fields and checks.
 */
package com.zenlanor.cyanalytics.bean;

import org.json.JSONException;
import org.json.JSONObject;

public class UserBean extends TrackBean {
	private String sid;
	private String registrationId;
	private int first = -1;//是否第一次启动 : 非首次:0, 首次:1
	/**
	 * user starts as an empty string rather than null, so it stays non-null unless setUser(null)
	 * is called.
	 */
	private String user = "";//用户信息
    private long dvt;//事件发生时的客户端时间戳 相对于1970年1月的毫秒时间差
    private long pvt;//事件数据入库到文件的时间戳
    /**
     * id is not written by toJSONObject.
     */
    private int id;
	
	public UserBean() {
		
	}
	public UserBean(String registrationId, int first) {
		this.registrationId = registrationId;
		this.first = first;
	}
	public String getSid() {
		return sid;
	}
	public void setSid(String sid) {
		this.sid = sid;
	}
	public String getRegistrationId() {
		return registrationId;
	}
	public void setRegistrationId(String registrationId) {
		this.registrationId = registrationId;
	}
	public int getFirst() {
		return first;
	}
	public void setFirst(int first) {
		this.first = first;
	}
	public String getUser() {
		return user;
	}
	public void setUser(String user) {
		this.user = user;
	}
	
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	
	public JSONObject toJSONObject() throws JSONException {
		
		JSONObject jo = new JSONObject();
		jo.put("sid", sid);
		jo.put("registrationId", registrationId);
		jo.put("first", first);
		jo.put("user", user);
		jo.put("dvt", dvt);
		jo.put("pvt", pvt);
		return jo;
	}
	@Override
	public void setPvt(long pvt) {
		this.pvt = pvt;
	}
	@Override
	public void setDvt(long dvt) {
		this.dvt = dvt;
	}
	public long getDvt() {
		return dvt;
	}
	public long getPvt() {
		return pvt;
	}
	/**
	 * Incomplete when first is -1 or registrationId is null. For example, new UserBean("r", 0) is
	 * complete, while a no-arg bean is incomplete on both counts.
	 */
	public boolean isIncomplete() {
		if (first == -1 || registrationId == null) {
			return true;
		}
		return false;
	}
	 
}
