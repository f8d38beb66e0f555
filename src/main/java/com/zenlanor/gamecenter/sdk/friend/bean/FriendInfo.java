/*
 * Builds a friend record from a JSON object and keeps it in mutable fields with getters and
 * setters. getNewInstance reads each key in its own try block, so a missing or mistyped key leaves
 * that field at its default. The one exception is nickName, whose failure drops the whole record.
 * The factory returns null unless the kept record has a non-empty platform id or third-party id.
 */
package com.zenlanor.gamecenter.sdk.friend.bean;

import android.text.TextUtils;

import org.json.JSONObject;

public class FriendInfo {
    public static FriendInfo getNewInstance(JSONObject jsonObject) {
        FriendInfo friendInfo = new FriendInfo();

        // Each key gets its own try so that one bad key does not stop the others from being read.
        try {
            friendInfo.platformRelation = jsonObject.getBoolean("platformRelation");
        } catch (Exception e) {
        }
        try {
            friendInfo.platformUserId = jsonObject.getString("platformUserId");
        } catch (Exception e) {
        }
        try {
            friendInfo.thirdPartyUserId = jsonObject.getString("thirdPartyUserId");
        } catch (Exception e) {
        }
        try {
            friendInfo.nickName = jsonObject.getString("nickName");
        } catch (Exception e) {
            // Dropping the record here makes the photo read below fail inside its own try, and the
            // final check then returns null.
            friendInfo = null;
        }
        try {
            friendInfo.photo = jsonObject.getString("photo");
        } catch (Exception e) {
        }
        // 用户至少包含平台id或第三方id
        if (friendInfo != null && (!TextUtils.isEmpty(friendInfo.platformUserId)
                || !TextUtils.isEmpty(friendInfo.thirdPartyUserId))) {
            return friendInfo;
        }
        // Reached when the record was dropped or both ids are empty; for example,
        // {"nickName":"a","photo":"p"} gives null, while {"thirdPartyUserId":"x","nickName":"a"}
        // gives a record with platformUserId "".
        return null;
    }

    /**
     * The string fields default to empty rather than null, so a record that lacks a key still
     * returns a non-null value from its getter.
     */
    private String platformUserId = "";
    private String thirdPartyUserId = "";
    /**
     * Stays true when the JSON has no readable platformRelation boolean.
     */
    private boolean platformRelation = true;
    private String nickName = "";
    private String photo = "";

    public String getPlatformUserId() {
        return platformUserId;
    }

    public void setPlatformUserId(String platformUserId) {
        this.platformUserId = platformUserId;
    }

    public String getThirdPartyUserId() {
        return thirdPartyUserId;
    }

    public void setThirdPartyUserId(String thirdPartyUserId) {
        this.thirdPartyUserId = thirdPartyUserId;
    }

    public boolean isPlatformRelation() {
        return platformRelation;
    }

    public void setPlatformRelation(boolean platformRelation) {
        this.platformRelation = platformRelation;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    @Override
    public String toString() {
        return "FriendInfo [platformUserId=" + platformUserId + ", thirdPartyUserId=" + thirdPartyUserId + ", platformRelation=" + platformRelation + ", nickName=" + nickName + ", photo=" + photo + "]";
    }
}
