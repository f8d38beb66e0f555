/*
 * Holds app and device details for one update check and turns them into a GET URL for the update
 * API. Each value becomes one query parameter on the base URI.
 */
package com.mimeren.eshore.update.client;

import android.net.Uri;

import com.mimeren.eshore.util.ServerConfig;

public class UpdateRequest {
	private Uri uri;
	private String packageName;
	private String channel;
	private int versionCode;
	private String deviceId;
	private String osType;
	private String osVersion;
	private int screenWidth, screenHeight;
	private String cpu, model, rom;
	private String oldHash;
	
	public UpdateRequest(String uri, String packageName,
			String channel, int versionCode, 
			String deviceId,
			String osType, String osVersion,
			int screenWidth, int screenHeight,
			String cpu,
			String model, String rom,
			String oldHash) {
		// Parsed once here, and buildUrl works on a copy, so repeated calls never stack
		// parameters.
		this.uri = Uri.parse(uri);
		this.packageName = packageName;
		this.channel = channel;
		this.versionCode = versionCode;
		this.deviceId = deviceId;
		this.osType = osType;
		this.osVersion = osVersion;
		this.screenWidth = screenWidth;
		this.screenHeight = screenHeight;
		this.cpu = cpu; 
		this.model = model;
		this.rom = rom;
		this.oldHash = oldHash;
	}

	/**
	 * Appends the parameters in a fixed order, encoding each value. A 1080 by 1920 screen becomes
	 * re=1080*1920 before encoding. deviceId is sent twice, as did and as clientid.
	 */
	public String buildUrl() {
		return uri.buildUpon()
				.appendQueryParameter("pn", packageName)
				.appendQueryParameter("src", channel)
				.appendQueryParameter("vn", String.valueOf(versionCode))
				.appendQueryParameter("did", deviceId)
				.appendQueryParameter("os", osType)
				.appendQueryParameter("osvn", osVersion)
				.appendQueryParameter("re", screenWidth + "*" + screenHeight)
				.appendQueryParameter("clientid", deviceId)
				.appendQueryParameter("md", model)
				.appendQueryParameter("cpu", cpu)
				.appendQueryParameter("rom", rom)
				.appendQueryParameter("chn", ServerConfig.ofwKey)
				.appendQueryParameter("old_hash", oldHash)
				.toString();
	}
	
}
