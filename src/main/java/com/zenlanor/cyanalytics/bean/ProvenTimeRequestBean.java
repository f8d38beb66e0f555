/*
 * Gathers a MAC address and a device id through CyouUtil, plus a session id from the caller, and
 * renders the three as a JSON string. The fields start as empty strings and are filled only by
 * getBean.
 */
package com.zenlanor.cyanalytics.bean;

import android.content.Context;

import com.zenlanor.cyanalytics.util.CyouUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 同步时间接口bean
 */
public class ProvenTimeRequestBean {
	String mac = "";
	String sessionId = "";
	String uuid = "";
	public static ProvenTimeRequestBean getBean(Context context, String sessionId){
		ProvenTimeRequestBean bean = new ProvenTimeRequestBean();
		bean.mac = CyouUtil.getMacAddress(context);
		bean.uuid = CyouUtil.getUDID(context);
		bean.sessionId = sessionId;
		return bean;
	}
	
	/**
	 * 
	 * @return JSON字符串
	 * @throws JSONException
	 */
	public String toJson() throws JSONException{
		JSONObject jo = new JSONObject();
		jo.put("mac", mac);
		jo.put("sessionId", sessionId);
		// The device id taken from getUDID is written under the key uuid.
		jo.put("uuid", uuid);
		return jo.toString();
	}
}
