/*
 * Holds an app id, channel and session-continuation interval, built directly or from manifest
 * meta-data by parseUserConfigFromMeta.
 */
package com.lorviren;

import android.content.Context;
import android.text.TextUtils;

import com.lorviren.util.Logger;

public class UserConfig {
	public static final String KEY_APP_ID = "app_id";
	public static final String KEY_CHANNEL = "channel";
	
	private String appId = "";
	private String channel = "unknown";
	private long continueSessionMs = 60000L;
	
	public UserConfig(String appId, String channel) {
		this.appId = appId;
		this.channel = channel;
	}
	
	public String getAppId() {
		return this.appId;
	}
	
	public String getAnalyticsChannel() {
		return this.channel;
	}
	
	/**
	 * Accepts only values strictly between 30000 and 300000 ms; 30000 or 300000 keeps the current
	 * value, 60000 unless set before.
	 */
	public void setContinueSessionMs(long sessionMs){
		long newSessionMs = this.getContinueSessionMs();
		if (30000L < sessionMs && sessionMs < 300000L)
		{
			newSessionMs = sessionMs;
		}
		this.continueSessionMs = newSessionMs;
	}
	
	public long getContinueSessionMs(){
		return this.continueSessionMs;
	}

	public static UserConfig parseUserConfigFromMeta(Context context){
		UserConfig config = null;
		String appId = ApkUtil.getMetaDataString(context, Constants.KEY_APP_ID);
		String channel = ApkUtil.getMetaDataString(context, Constants.KEY_CHANNEL_NAME);
		String sessionInterval = ApkUtil.getMetaDataString(context, Constants.KEY_SESSION_INTERVAL);
		try{
			if (!TextUtils.isEmpty(appId)){
				config = new UserConfig(appId, channel);
				if (sessionInterval != null){
					// An absent or non-numeric interval arrives as "" or bad text and makes
					// parseLong throw; the catch still returns the config already built, with its
					// default interval.
					config.setContinueSessionMs(Long.parseLong(sessionInterval));
				}
			}
		}catch(Exception e){
			Logger.error("UserConfig", e.getMessage());
		}
		
		return config;
	}
}
