/*
 * Holds one location record read from a JSONObject. Each key is read in its own try block, so a
 * missing or mistyped key only sets that field to a default and the other fields still load.
 * Strings default to empty, ints to -1 and the coordinates to 0. Nothing changes after
 * construction, and the getters return the parsed values.
 */
package com.zenlanor.gamecenter.location;

import org.json.JSONException;
import org.json.JSONObject;

public class CYBetLocationResult {

	private String id;
	private int userId;
	private long latitude;
    private long longitude;
	private String addTime;
	private int del; // 是否删除
	private String arround; // 附近内容
	private int userType; // 用户类型
	
	public CYBetLocationResult(JSONObject jsonObject) {
		try {
			id = jsonObject.getString("id");
		} catch (JSONException e1) {
			e1.printStackTrace();
			id = "";
		}
		try {
			userId = jsonObject.getInt("userId");
		} catch (JSONException e1) {
			e1.printStackTrace();
			userId = -1;
		}
		try {
			// Latitude comes from index 0 and longitude from index 1 of the "xy" array. If either
			// read fails, both are reset to 0, so a half-read pair is never kept.
			latitude = jsonObject.getJSONArray("xy").getLong(0);
		    longitude = jsonObject.getJSONArray("xy").getLong(1);
		} catch (JSONException e) {
			e.printStackTrace();
            latitude = 0;
            longitude = 0;
		}
		try {
			addTime = jsonObject.getString("addTime");
		} catch (JSONException e1) {
			e1.printStackTrace();
			addTime = "";
		}
		try {
			del = jsonObject.getInt("del");
		} catch (JSONException e1) {
			e1.printStackTrace();
			del = -1;
		}
		try {
			arround = jsonObject.getString("arround");
		} catch (JSONException e1) {
			e1.printStackTrace();
			arround = "";
		}
		try {
			userType = jsonObject.getInt("userType");
		} catch (JSONException e1) {
			e1.printStackTrace();
			userType = -1;
		}
	
	}

	public String getId() {
		return id;
	}

	public int getUserId() {
		return userId;
	}

	public long getLatitude() {
        return latitude;
    }
	
	
	public long getLongitude() {
        return longitude;
    }

	public String getAddTime() {
		return addTime;
	}

	public int getDel() {
		return del;
	}

	public String getArround() {
		return arround;
	}

	public int getUserType() {
		return userType;
	}
}
