/*
 * Records one start-up event: a first-launch flag, a session id and two timestamps. toJSONObject
 * serializes these four, and toString returns a readable line that also includes id.
 */
package com.zenlanor.cyanalytics.bean;

import org.json.JSONException;
import org.json.JSONObject;

public class StartUpBean extends TrackBean {
	private String sid;
	private long dvt = -1;//	Long DefaultValue -1	事件发生时的客户端时间戳	相对于1970年1月的毫秒时间差	dvt
	private long pvt = -1;//	Long DefaultValue -1	事件数据入库到文件的时间戳	相对于1970年1月的毫秒时间差	pvt
	/**
	 * Only -1 counts as unset, so any other value passes isIncomplete, whether 0, 1 or something
	 * else.
	 */
	private int first = -1;//	int,DefaultValue -1	是否第一次启动	非首次:0	首次:1	first
	private int id;


	/**
	 * Passing -1 here gives the same incomplete state as the no-arg constructor.
	 */
	public StartUpBean(int first) {
		this.first = first;
	}
	/**
	 * Leaves first at -1, so isIncomplete reports the bean until setFirst is called.
	 */
	public StartUpBean() {
		
	}
	
	public String getSid() {
		return sid;
	}
	public void setSid(String sid) {
		this.sid = sid;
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
	public int getFirst() {
		return first;
	}
	public void setFirst(int first) {
		this.first = first;
	}
	
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	
	/**
	 * Only first is checked; sid, dvt and pvt may still be unset.
	 */
	public boolean isIncomplete() {
		if (first == -1) {
			return true;
		}
		return false;
	}
	@Override
	public JSONObject toJSONObject() throws JSONException {
		
		// id is left out of the JSON even though toString shows it.
		JSONObject jo = new JSONObject();
		jo.put("first", first);
		jo.put("dvt", dvt);
		jo.put("pvt", pvt);
		jo.put("sid", sid);
		
		return jo;
	}
	@Override
	public String toString() {
		return "StartUpBean [id=" + id + ", sid=" + sid + ", dvt=" + dvt
				+ ", pvt=" + pvt + ", first=" + first + "]";
	}
	
	
}
