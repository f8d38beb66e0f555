/*
 * Stores string key-value pairs in one JSON object, kept hex-encoded through HexStringUtil in a
 * file managed by FileHelper. Nothing is cached in memory. Every read parses the whole file again,
 * and every write reads, changes and rewrites it. Writers hold both the instance monitor and
 * writeLock during that cycle.
 */
package com.zenlanor.gamecenter.sdk.util;

import android.text.TextUtils;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PreferenceUtils {

	private String fileName = "user.cyou";

	private Object writeLock = "";

	public PreferenceUtils(String fileName) {
		this.fileName = fileName;
	}

	/**
	 * Returns defValue for a missing key, a JSON error or an empty stored value. getPreference
	 * never throws, so an unreadable file also falls back to defValue.
	 */
	public String getString(String key, String defValue) {
		try {
			String result = getPreference().getString(key);
			if (!TextUtils.isEmpty(result)) {
				return result;
			} else {
				return defValue;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return defValue;
	}

	public synchronized void putString(String key, String value) {
		try {
			synchronized (writeLock) {
				// The read-modify-write must stay inside the lock. Otherwise two writers could
				// read the same old file, and the later save would drop the earlier change.
				JSONObject jsonObject = getPreference();
				jsonObject.put(key, value);
				savePreference(jsonObject);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public synchronized void putAll(Map<String, ?> map) {
		try {
			synchronized (writeLock) {
				JSONObject jsonObject = getPreference();
				for (String key : map.keySet()) {
					jsonObject.put(key, map.get(key));
				}
				savePreference(jsonObject);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public synchronized void remove(String key) {
		try {
			synchronized (writeLock) {
				JSONObject jsonObject = getPreference();
				jsonObject.remove(key);
				savePreference(jsonObject);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Starts from an empty object, which is returned when storage is not mounted read-write. It is
	 * also returned when reading, hex-decoding or JSON parsing throws, because Throwable is
	 * caught.
	 */
	public JSONObject getPreference() {
		JSONObject jsonObject = new JSONObject();
		if (FileHelper.isExternalStorageAvailable()
				&& !FileHelper.isExternalStorageReadOnly()) {
			try {
				byte[] buffer = FileHelper.readExternalStoragePublic(fileName);
				String string = HexStringUtil.hexStr2Str(new String(buffer));
				jsonObject = new JSONObject(string);
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}

		return jsonObject;
	}

	public void savePreference(JSONObject jsonObject) {
		if (FileHelper.isExternalStorageAvailable()
				&& !FileHelper.isExternalStorageReadOnly()) {
			try {
				// The whole object is encoded and written in one call, replacing the previous
				// file. Any failure is swallowed, so a lost write goes unreported.
				String buffer = HexStringUtil.str2HexStr(jsonObject.toString());
				FileHelper.writeToExternalStoragePublic(fileName,
						buffer.getBytes());
			} catch (Throwable e) {
			}
		}

	}
}
