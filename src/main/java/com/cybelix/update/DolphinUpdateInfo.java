/*
 * Holds one update entry from the server and decides whether it should be offered. fromJson fills
 * the fields from a JSON object, and listFromJson keeps only entries that pass isUpdatable. toJson
 * writes the same keys back, so UpdateManager can save the entry and reload it. isUpdatable needs
 * URLs that fit the update mode, non-empty display fields and a version code above the installed
 * one. The fields also travel through a Parcel, written and read in one fixed order.
 */
package com.cybelix.update;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.mimeren.browser.task.Logger;
import com.mimeren.browser.task.PackageUtils;
import com.mimeren.browser.update.model.DialogButton;
import com.mimeren.browser.update.model.UpdateInfo;
import com.cybelix.game.android.AppContext;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DolphinUpdateInfo implements UpdateInfo {
	String downloadUrl;
	String versionName;
	int versionCode;
	boolean channelPromote;
	String title;
	String contentTitle;
	String updateTime;
	String changeLog;
	String packageName;
	String apkSize;
	/**
	 * Derived from apkSize by parseSize; it is never read from JSON or a Parcel directly.
	 */
	int apkSizeBytes;
	boolean increment;
	String incSize;
	String apkUrl;
	String hashcode;

	/**
	 * Written as "type" by toJson and written first by writeToParcel. Neither fromJson nor
	 * createFromParcel copies it back, so it stays "dolphin".
	 */
	protected String sourceType = "dolphin";
	boolean forceUpdate = false;

	boolean autoUpdate = true; // 静默检查，静默下载

	public DolphinUpdateInfo() {
	}

	/**
	 * Converts a size with an optional m, k or b suffix, in any case, to bytes, with 1024 as the
	 * unit. "1.5m" gives 1.5 × 1048576 = 1572864, and "20K" gives 20480. A bare number must be an
	 * integer. Text that does not parse returns 0. In the suffix branches, a result past the int
	 * range is clamped to Integer.MAX_VALUE by the double-to-int conversion.
	 */
	static int parseSize(String size) {
		int s = 0;
		size = size.toLowerCase();

		try {
			if (size.endsWith("m")) {
				s = (int) (Double.valueOf(size.substring(0, size.length() - 1)) * 1024 * 1024);
			} else if (size.endsWith("k")) {
				s = (int) (Double.valueOf(size.substring(0, size.length() - 1)) * 1024);
			} else if (size.endsWith("b")) {
				s = Double.valueOf(size.substring(0, size.length() - 1)).intValue();
			} else {
				s = Integer.valueOf(size);
			}
		} catch (Exception e) {
		}
		return s;
	}

	/**
	 * Null json or a "skin" entry gives null. Absent keys fall back to "" or 0 or false, except is_force (false) and
	 * is_auto (true).
	 */
	public static UpdateInfo fromJson(JSONObject json) {
		DolphinUpdateInfo info = null;
		if (json != null) {
			if (TextUtils.equals(json.optString("type"), "skin")) {
				// skins are not handled here: the entry is dropped
				return null;
			} else {
				info = new DolphinUpdateInfo();
				// The type is not copied, so every non-skin entry becomes a "dolphin" source.
				info.sourceType = "dolphin";
			}
			info.downloadUrl = json.optString("download_url");
			info.versionName = json.optString("version_name");
			info.versionCode = json.optInt("version_code");
			info.channelPromote = json.optBoolean("channel_promote");
			info.title = json.optString("title");
			info.contentTitle = json.optString("content_title");
			info.updateTime = json.optString("update_time");
			info.changeLog = json.optString("change_log");
			info.forceUpdate = json.optBoolean("is_force", false);
			info.autoUpdate = json.optBoolean("is_auto", true);
			info.packageName = json.optString("package");
			info.apkSize = json.optString("apk_size");
			info.apkSizeBytes = parseSize(info.apkSize);
			info.increment = json.optBoolean("increment");
			info.incSize = json.optString("inc_size");
			info.apkUrl = json.optString("apk_url");
			info.hashcode = json.optString("hashcode");

		}
		return info;
	}

	/**
	 * Null or empty arrays give an empty list. Entries that are not objects, or that fail isUpdatable(), are
	 * dropped.
	 */
	public static List<UpdateInfo> listFromJson(JSONArray json) {
		List<UpdateInfo> list = new ArrayList<UpdateInfo>();
		if (json != null && json.length() > 0) {
			for (int i = 0; i < json.length(); ++i) {
				// Each entry is checked against the installed package through isUpdatable, so the
				// result depends on device state at call time.
				UpdateInfo info = fromJson(json.optJSONObject(i));
				if (info != null && info.isUpdatable()) {
					list.add(info);
				}
			}
		}
		return list;
	}

	@Override
	public JSONObject toJson() {
		// Keys mirror fromJson, so fromJson can rebuild a saved entry. apkSizeBytes is left out
		// and is recomputed on parse. A failing put is logged, and the partly filled object is
		// still returned.
		JSONObject root = new JSONObject();
		try {
			root.put("type", sourceType);
			root.put("download_url", downloadUrl);
			root.put("version_name", versionName);
			root.put("version_code", versionCode);
			root.put("channel_promote", channelPromote);
			root.put("title", title);
			root.put("content_title", contentTitle);
			root.put("update_time", updateTime);
			root.put("change_log", changeLog);
			root.put("is_force", forceUpdate);
			root.put("is_auto", autoUpdate);
			root.put("package", packageName);
			root.put("apk_size", apkSize);
			root.put("increment", increment);
			root.put("inc_size", incSize);
			root.put("apk_url", apkUrl);
			root.put("hashcode", hashcode);

		} catch (JSONException e) {
			Logger.error(e.toString());
		}

		return root;
	}

	@Override
	public String getSourceType() {
		return sourceType;
	}

	@Override
	public String getIncSize() {
		return incSize;
	}

	@Override
	public String getApkUrl() {
		return apkUrl;
	}

	@Override
	public String getHashcode() {
		return hashcode;
	}

	@Override
	public String getDownloadUrl() {
		return downloadUrl;
	}

	@Override
	public String getVersionName() {
		return versionName;
	}

	@Override
	public int getVersionCode() {
		return versionCode;
	}

	@Override
	public String getTitle() {
		return title;
	}

	@Override
	public String getContent() {
		// Returns the content_title value.
		return contentTitle;
	}

	@Override
	public String getUpdateTime() {
		return updateTime;
	}

	@Override
	public String getChangeLog() {
		return changeLog;
	}

	@Override
	public List<DialogButton> getButtons() {
		// Returns a new empty list on each call; this source defines no dialog buttons.
		return new ArrayList<DialogButton>();
	}

	@Override
	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;

	}

	@Override
	public boolean isForced() {
		return forceUpdate;
	}

	@Override
	public boolean isSilent() {
		// Reports the is_auto flag, which defaults to true in fromJson.
		return autoUpdate;
	}

	@Override
	public void setPackageName(String packageName) {
		this.packageName = packageName;

	}

	@Override
	public String getPackageName() {
		return packageName;
	}

	@Override
	public boolean isIncrement() {
		return increment;
	}

	@Override
	public void setIncrement(boolean increment) {
		this.increment = increment;
	}

	/**
	 * Usable only when the URLs fit the update mode and all display fields are non-empty.
	 * versionCode must also be above the installed version code of packageName.
	 */
	@Override
	public boolean isUpdatable() {
		boolean available = false;

		if (hasValidUrl() && !TextUtils.isEmpty(title) && !TextUtils.isEmpty(contentTitle)
				&& !TextUtils.isEmpty(versionName) && versionCode != 0 && !TextUtils.isEmpty(changeLog)
				&& !TextUtils.isEmpty(packageName)) {

			// Example: versionCode 120 against an installed 118 is updatable; 118 against 118 is
			// not.
			int ourVersion = PackageUtils.getVersionCode(AppContext.getInstance(), packageName);
			if (versionCode > ourVersion) {
				available = true;
			}
		}

		return available;
	}

	/**
	 * Patch mode needs both URLs: the .patch to download and the .apk that promptOrDownload
	 * switches to after a failed apply. Full mode needs only an .apk download URL. endsWith is
	 * case-sensitive, so "x.APK" fails.
	 */
	private boolean hasValidUrl() {
		if (increment) {
			return !TextUtils.isEmpty(downloadUrl) && downloadUrl.endsWith(".patch") && !TextUtils.isEmpty(apkUrl)
					&& apkUrl.endsWith(".apk");
		} else {
			return !TextUtils.isEmpty(downloadUrl) && downloadUrl.endsWith(".apk");
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The order here must match createFromParcel exactly. Booleans are written as 1 or 0, and
		// apkSizeBytes is not written.
		dest.writeString(sourceType);
		dest.writeString(downloadUrl);
		dest.writeString(versionName);
		dest.writeInt(versionCode);
		dest.writeInt(channelPromote ? 1 : 0);
		dest.writeString(title);
		dest.writeString(contentTitle);
		dest.writeString(updateTime);
		dest.writeString(changeLog);
		dest.writeInt(forceUpdate ? 1 : 0);
		dest.writeInt(autoUpdate ? 1 : 0);
		dest.writeString(packageName);
		dest.writeString(apkSize);
		dest.writeInt(increment ? 1 : 0);
		dest.writeString(incSize);
		dest.writeString(apkUrl);
		dest.writeString(hashcode);
	}

	public static final Parcelable.Creator<DolphinUpdateInfo> CREATOR = new Parcelable.Creator<DolphinUpdateInfo>() {

		@Override
		public DolphinUpdateInfo[] newArray(int size) {
			return new DolphinUpdateInfo[size];
		}

		@Override
		public DolphinUpdateInfo createFromParcel(Parcel source) {
			// The leading type string is read to keep the stream in step with writeToParcel; it is
			// not stored on the result.
			String type = source.readString();
			DolphinUpdateInfo info = null;
			if (TextUtils.equals(type, "skin")) {
				assert (false);

			} else {
				info = new DolphinUpdateInfo();
			}
			info.downloadUrl = source.readString();
			info.versionName = source.readString();
			info.versionCode = source.readInt();
			info.channelPromote = source.readInt() == 1;
			info.title = source.readString();
			info.contentTitle = source.readString();
			info.updateTime = source.readString();
			info.changeLog = source.readString();
			info.forceUpdate = source.readInt() == 1;
			info.autoUpdate = source.readInt() == 1;
			info.packageName = source.readString();
			info.apkSize = source.readString();
			// Rebuilt from apkSize, as in fromJson, because the byte count is not in the parcel.
			info.apkSizeBytes = parseSize(info.apkSize);
			info.increment = source.readInt() == 1;
			info.incSize = source.readString();
			info.apkUrl = source.readString();
			info.hashcode = source.readString();

			return info;
		}
	};

}
