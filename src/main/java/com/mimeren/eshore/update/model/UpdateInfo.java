/*
 * Describes an available update parsed from a server JSON object: download URL, version name and
 * code, dialog texts, change log, buttons, hashes and flags. fromJson fills the fields. isValid
 * accepts the update only when it is complete and newer than the running app's version code
 * reported by DeviceInfo. The Parcelable methods write and read the fields in one shared order so
 * an instance can travel between components.
 */
package com.mimeren.eshore.update.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.mimeren.eshore.ctsdk.DeviceInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 升级信息
 */
public class UpdateInfo implements Parcelable {
    String downloadUrl;
    String versionName;
    int versionCode;
    String title;
    String contentTitle;
    String updateTime;
    String changeLog;
    List<DialogButton> buttons;

    String packageHash;
    String fileHash;

    private boolean channelPromote;

    private boolean force = false;

    private boolean autoUpdate = true;

    /**
     * Never returns null. A null object gives an instance with default fields, which isValid
     * rejects because downloadUrl is null. A missing is_force defaults to false and a missing
     * is_auto to true. buttons stays null when the "button" array is absent or empty.
     */
    public static UpdateInfo fromJson(JSONObject jobj) {
        UpdateInfo info = new UpdateInfo();

        if (jobj != null) {
            info.downloadUrl = jobj.optString("download_url");
            info.versionName = jobj.optString("version_name");
            info.versionCode = jobj.optInt("version_code");
            info.channelPromote = jobj.optBoolean("channel_promote");
            info.title = jobj.optString("title");
            info.contentTitle = jobj.optString("content_title");
            info.updateTime = jobj.optString("update_time");
            info.changeLog = jobj.optString("change_log");
            info.buttons = DialogButton
                    .listFromJson(jobj.optJSONArray("button"));
            info.force = jobj.optBoolean("is_force", false);
            info.autoUpdate = jobj.optBoolean("is_auto", true);

            info.packageHash = jobj.optString("package_hash");
            info.fileHash = jobj.optString("file_hash");
        }

        return info;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public String getVersionName() {
        return versionName;
    }

    public String getChangeLog() {
        return changeLog;
    }

    public String getPackageHash() {
        return packageHash;
    }

    public String getFileHash() {
        return fileHash;
    }

    /**
     * True only when every checked text is non-empty and versionCode is non-zero and strictly
     * greater than the running app's code. For example, a server code of 12 against an installed
     * 12 returns false, while 13 passes.
     */
    public boolean isValid() {
        return !TextUtils.isEmpty(downloadUrl) && !TextUtils.isEmpty(title)
                && !TextUtils.isEmpty(contentTitle)
                && !TextUtils.isEmpty(versionName) && versionCode != 0
                && !TextUtils.isEmpty(changeLog)
                && versionCode > DeviceInfo.getInstance().getVersionCode();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must mirror readFromParcel field for field. Changing only one side
        // shifts every later value read.
        dest.writeString(downloadUrl);
        dest.writeString(versionName);
        dest.writeInt(versionCode);
        dest.writeString(title);
        dest.writeString(contentTitle);
        dest.writeString(updateTime);
        dest.writeString(changeLog);
        dest.writeTypedList(buttons);
        dest.writeString(packageHash);
        dest.writeString(fileHash);
    }

    public static final Parcelable.Creator<UpdateInfo> CREATOR = new Parcelable.Creator<UpdateInfo>() {

        @Override
        public UpdateInfo createFromParcel(Parcel source) {
            return readFromParcel(source);
        }

        @Override
        public UpdateInfo[] newArray(int size) {
            return createArray(size);
        }

        public UpdateInfo[] createArray(int size) {
            return new UpdateInfo[size];
        }

        public UpdateInfo readFromParcel(Parcel in) {
            UpdateInfo info = new UpdateInfo();

            info.downloadUrl = in.readString();
            info.versionName = in.readString();
            info.versionCode = in.readInt();
            info.title = in.readString();
            info.contentTitle = in.readString();
            info.updateTime = in.readString();
            info.changeLog = in.readString();

            // Starts from a fresh list that readTypedList fills, so buttons is never null after
            // unparcelling, even when it was null before writing.
            info.buttons = new ArrayList<DialogButton>();
            in.readTypedList(info.buttons, DialogButton.CREATOR);

            info.packageHash = in.readString();
            info.fileHash = in.readString();

            return info;
        }
    };
}
