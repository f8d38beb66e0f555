/*
 * Holds one custom event, made of eid, peid, ep and edur, together with a session id and two
 * timestamps, and converts them to JSON in toJSONObject. The four-argument constructor fills the
 * fields that isIncomplete checks; sid, dvt, pvt and id come through setters.
 */
package com.zenlanor.cyanalytics.bean;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomEventBean extends TrackBean {
    private String sid;
	private String eid;//自定义事件ID*
	private String peid;//事件分类*
	private String ep;//事件参数*
	/**
	 * -1 marks edur, dvt and pvt as not yet set; of these only edur is checked by isIncomplete.
	 */
	private long edur = -1;//事件时长
	private long dvt = -1;//事件发生时的客户端时间戳 相对于1970年1月的毫秒时间差
	private long pvt = -1;//事件数据入库到文件的时间戳
	/**
	 * id is not written by toJSONObject.
	 */
	private int id;
	
	public CustomEventBean() {
		
	}
	public CustomEventBean(String eid, String peid, String ep, long edur) {
		this.eid = eid;
		this.peid = peid;
		this.ep = ep;
		this.edur = edur;
	}

	public String getSid() {
		return sid;
	}
	public void setSid(String sid) {
		this.sid = sid;
	}
	public String getEid() {
		return eid;
	}
	public void setEid(String eid) {
		this.eid = eid;
	}
	public String getPeid() {
		return peid;
	}
	public void setPeid(String peid) {
		this.peid = peid;
	}
	public String getEp() {
		return ep;
	}
	public void setEp(String ep) {
		this.ep = ep;
	}
	public long getEdur() {
		return edur;
	}
	public void setEdur(long edur) {
		this.edur = edur;
	}

	public long getDvt() {
		return dvt;
	}
	public void setDvt(long dvt) {
		this.dvt = dvt;
	}
	public long getPvt() {
		return pvt;
	}
	public void setPvt(long pvt) {
		this.pvt = pvt;
	}
	
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	
	/**
	 * Incomplete when any of eid, peid or ep is null or edur is -1. For example, new
	 * CustomEventBean("e", "p", "x", 0) is complete because 0 is not the marker, while a no-arg
	 * bean is incomplete.
	 */
	public boolean isIncomplete() {
		if (eid == null || peid == null || ep == null || edur == -1) {
			return true;
		}
		return false;
	}
	@Override
	public JSONObject toJSONObject() throws JSONException {
		// dvt and pvt are written even while they still hold -1, because isIncomplete does not
		// check them.
		JSONObject jo = new JSONObject();
		jo.put("eid", eid);
		jo.put("peid", peid);
		jo.put("ep", ep);
		jo.put("edur", edur);
		jo.put("dvt", dvt);
		jo.put("pvt", pvt);
		jo.put("sid", sid);
		return jo;
	}

}
