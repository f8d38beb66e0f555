/*
 * Holds an access token with its type, refresh token, lifetime in seconds and scope, parsed from
 * snake_case JSON keys.
 */
package com.zenlanor.gamecenter.sdk.model;

import org.json.JSONException;
import org.json.JSONObject;

public class TokenInfo {
    /**
     * 访问令牌
     */
    public String mAccessToken;

    /**
     * 访问令牌的类型
     */
    public String mTokenType;

    /**
     * 刷新令牌
     */
    public String mRefreshToken;

    /**
     * 定义该令牌的过期秒数
     */
    public int mExpireTime;

    /**
     * 定义该令牌的权限
     */
    public String mScope;

    /**
     * Every key is required. Null input returns null. Otherwise the object is created first, and
     * the first missing key stops parsing. The fields read so far are returned, while later ones
     * stay null, or 0 for mExpireTime.
     */
    public static TokenInfo parseJson(JSONObject jsonObject) {
        TokenInfo tokenInfo = null;
        try {
            if (jsonObject != null) {
                tokenInfo = new TokenInfo();
                tokenInfo.mAccessToken = jsonObject.getString("access_token");
                tokenInfo.mTokenType = jsonObject.getString("token_type");
                tokenInfo.mRefreshToken = jsonObject.getString("refresh_token");
                tokenInfo.mExpireTime = jsonObject.getInt("expires_in");
                tokenInfo.mScope = jsonObject.getString("scope");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return tokenInfo;
    }

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("[");
        sb.append("mAccessToken = ").append(mAccessToken);
        sb.append(", mTokenType = ").append(mTokenType);
        sb.append(", mRefreshToken = ").append(mRefreshToken);
        sb.append(", mExpireTime = ").append(mExpireTime);
        sb.append(", mScope = ").append(mScope);
        sb.append("]");
        return sb.toString();
    }
}
