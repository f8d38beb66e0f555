package com.mimeren.browser.update.model;

import android.os.Parcelable;

import java.util.List;

import org.json.JSONObject;

/**
 * Parcelable so instances can cross component boundaries. Download URL, package name and increment
 * flag stay mutable after construction.
 */
public interface UpdateInfo extends Parcelable {

    String getTitle();

    String getContent();

    List<DialogButton> getButtons();

    boolean isForced();

    boolean isSilent();

    String getHashcode();

    String getUpdateTime();

    String getChangeLog();

    String getApkUrl();

    String getVersionName();

    int getVersionCode();

    String getDownloadUrl();

    void setDownloadUrl(String url);

    String getIncSize();

    String getSourceType();

    String getPackageName();
    
    void setPackageName(String packageName);

    boolean isUpdatable();

    JSONObject toJson();

    boolean isIncrement();
    
    void setIncrement(boolean increment);
}
