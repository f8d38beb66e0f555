/*
 * Holds one message-click record: registration id, app id and message id, plus a session id and
 * two timestamps, and turns them into a JSON object. The three-argument constructor fills the
 * identity fields, and sid, dvt and pvt are set afterwards through setters. isIncomplete reports
 * whether any identity field is still missing.
 */
package com.zenlanor.cyanalytics.bean;

import org.json.JSONException;
import org.json.JSONObject;

public class ClickBean extends TrackBean {

    /**
     * id is not written by toJSONObject; it only travels with the object.
     */
    private int id;
    private String sid;
    private String registrationId;//推送返回的registrationId
    private String appId;//自定义appid
    /**
     * -1 marks msgId as not set; isIncomplete tests for it.
     */
    private long msgId = -1;//消息id
    /**
     * Unlike msgId, dvt and pvt have no -1 marker and start at 0.
     */
    private long dvt;//事件发生时的客户端时间戳 相对于1970年1月的毫秒时间差
    private long pvt;//事件数据入库到文件的时间戳
    
    public ClickBean() {}
    public ClickBean(String registrationId,String appId,long msgId)
    {
        this.registrationId = registrationId;
        this.appId = appId;
        this.msgId = msgId;
    }
    public int getId()
    {
        return id;
    }
    public void setId(int id)
    {
        this.id = id;
    }
    public String getSid() {
		return sid;
	}
	public void setSid(String sid) {
		this.sid = sid;
	}
    public String getRegistrationId()
    {
        return registrationId;
    }
    public void setRegistrationId(String registrationId)
    {
        this.registrationId = registrationId;
    }

    public String getAppId()
    {
        return appId;
    }

    public void setAppId(String appId)
    {
        this.appId = appId;
    }
    public long getMsgId()
    {
        return msgId;
    }
    public void setMsgId(long msgId)
    {
        this.msgId = msgId;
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

	/**
	 * Incomplete when appId or registrationId is null or msgId is -1. For example, new
	 * ClickBean("r", "a", -1) is incomplete, and so is a bean from the no-arg constructor.
	 */
	public boolean isIncomplete() {
		if (appId == null || msgId == -1 || registrationId == null) {
			return true;
		}
		return false;
	}
	@Override
	public JSONObject toJSONObject() throws JSONException {

		// id is the one field left out; the other six go under keys equal to their field names.
		JSONObject jo = new JSONObject();
		jo.put("sid", sid);
		jo.put("registrationId", registrationId);
		jo.put("appId", appId);
		jo.put("msgId", msgId);
		jo.put("dvt", dvt);
		jo.put("pvt", pvt);
		
		return jo;
	}
}
