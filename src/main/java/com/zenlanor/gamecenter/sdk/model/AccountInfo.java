/*
 * Holds a user account's profile fields and builds them from server JSON. parseJson expects a
 * wrapper with a result string and an info object, and fills an account only when result equals
 * SUCCESS, ignoring case. parseAccountJson reads the same six keys directly from the object it is
 * given. Both return null for null input, and both report parse errors by printing them instead of
 * throwing.
 */
package com.zenlanor.gamecenter.sdk.model;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountInfo {
    /**
     * 用户id
     */
    public Integer accountId;

    /**
     * 用户名
     */
    public String mAccountName;

    /**
     * 用户昵称
     */
    public String mNickName;

    /**
     * 用户创建时间
     */
    public String mCreateTime;

    /**
     * 上次登录时间
     */
    public String mLastLoginTime;

    /**
     * 上次登录的IP
     */
    public String mLastLoginIp;

    /**
     * Returns null if result is missing, because the JSONException is caught, and also if result
     * is not SUCCESS or info is absent. The object is created before its fields are read, so a
     * missing key inside info returns a partly filled account instead of null.
     */
    public static AccountInfo parseJson(JSONObject jsonObject) {
        AccountInfo accountInfo = null;
        try {
            if (jsonObject != null) {
                String result = jsonObject.getString("result");
                boolean hasInfo = jsonObject.has("info");
                // Example: {"result":"success","info":{...}} passes this check, while
                // {"result":"FAIL"} or a success reply without info leaves the return value null.
                if ("SUCCESS".equalsIgnoreCase(result) && hasInfo) {
                    JSONObject accountJson = jsonObject.getJSONObject("info");
                    accountInfo = new AccountInfo();
                    accountInfo.accountId = accountJson.getInt("id");
                    accountInfo.mAccountName = accountJson.getString("username");
                    accountInfo.mNickName = accountJson.getString("nickname");
                    accountInfo.mCreateTime = accountJson.getString("createTime");
                    accountInfo.mLastLoginTime = accountJson.getString("lastLoginTime");
                    accountInfo.mLastLoginIp = accountJson.getString("lastLoginIp");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return accountInfo;
    }

    /**
     * Checks no result flag, so it suits objects already taken out of a wrapper or a list. As in
     * parseJson, the first missing key stops parsing and returns the fields read so far, with the
     * rest left null.
     */
    public static AccountInfo parseAccountJson(JSONObject jsonObject) {
        AccountInfo accountInfo = null;
        try {
            if (jsonObject != null) {
                accountInfo = new AccountInfo();
                accountInfo.accountId = jsonObject.getInt("id");
                accountInfo.mAccountName = jsonObject.getString("username");
                accountInfo.mNickName = jsonObject.getString("nickname");
                accountInfo.mCreateTime = jsonObject.getString("createTime");
                accountInfo.mLastLoginTime = jsonObject.getString("lastLoginTime");
                accountInfo.mLastLoginIp = jsonObject.getString("lastLoginIp");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return accountInfo;
    }

    public final Integer getAccountId() {
        return accountId;
    }

    public final void setAccountId(Integer accountId) {
        this.accountId = accountId;
    }

    public final String getAccountName() {
        return mAccountName;
    }

    public final void setAccountName(String accountName) {
        this.mAccountName = accountName;
    }

    public final String getNickName() {
        return mNickName;
    }

    public final void setNickName(String mNickName) {
        this.mNickName = mNickName;
    }

    public final String getmCreateTime() {
        return mCreateTime;
    }

    public final void setmCreateTime(String mCreateTime) {
        this.mCreateTime = mCreateTime;
    }

    public final String getmLastLoginTime() {
        return mLastLoginTime;
    }

    public final void setmLastLoginTime(String mLastLoginTime) {
        this.mLastLoginTime = mLastLoginTime;
    }

    public final String getmLastLoginIp() {
        return mLastLoginIp;
    }

    public final void setmLastLoginIp(String mLastLoginIp) {
        this.mLastLoginIp = mLastLoginIp;
    }

    /**
     * Labels accountId and mAccountName as mUserId and mUserName in the output.
     */
    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("[");
        sb.append("mUserId = ").append(accountId);
        sb.append(", mUserName = ").append(mAccountName);
        sb.append(", mNickName = ").append(mNickName);
        sb.append(", mCreateTime = ").append(mCreateTime);
        sb.append(", mLastLoginTime = ").append(mLastLoginTime);
        sb.append(", mLastLoginIp = ").append(mLastLoginIp);
        sb.append("]");
        return sb.toString();
    }

}
