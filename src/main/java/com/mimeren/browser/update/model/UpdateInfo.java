package com.mimeren.browser.update.model;

import android.os.Parcelable;

import java.util.List;

import org.json.JSONObject;

/**
 * Parcelable so instances can cross component boundaries. Download URL, package name and checked
 * state stay mutable after construction.
 */
public interface UpdateInfo extends Parcelable {

    String getTitle();

    String getContent();

    List<DialogButton> getButtons();

    boolean isForced();

    boolean isSilent();

    String getUpdateNote();

    String getIconUrl();

    String getDescription();

    String getPatchUrl();

    String getVersionName();

    int getVersionCode();

    String getDownloadUrl();

    void setDownloadUrl(String url);

    String getMd5();

    String getFileName();

    String getPackageName();
    
    void setPackageName(String packageName);

    boolean isUpdatable();

    JSONObject toJson();

    boolean isChecked();
    
    void setChecked(boolean checked);
}
