/*
 * Holds a server reply's result text, message and optional error code, parsed from JSON.
 */
package com.zenlanor.gamecenter.sdk.model;

import org.json.JSONException;
import org.json.JSONObject;

public class ResultInfo {
    /**
     * 该请求的结果
     */
    public String mResult;

    /**
     * 服务器返回的消息
     */
    public String mMessage;

    /**
     * 服务器返回的错误代码
     */
    public String mCode;

    /**
     * result and msg are required. A missing result throws before the object exists, so null is
     * returned. A missing msg returns an object with only mResult set. code is read only when
     * present, so mCode stays null otherwise.
     */
    public static ResultInfo parseJson(JSONObject jsonObject) {
        ResultInfo resultInfo = null;
        try {
            if (jsonObject != null) {
                String result = jsonObject.getString("result");
                resultInfo = new ResultInfo();
                resultInfo.mResult = jsonObject.getString("result");
                resultInfo.mMessage = jsonObject.getString("msg");
                if (jsonObject.has("code"))
                    resultInfo.mCode = jsonObject.getString("code");

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return resultInfo;
    }

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("[");
        sb.append("mResult = ").append(mResult);
        sb.append(", mMessage = ").append(mMessage);
        sb.append(", mCode = ").append(mCode);
        sb.append("]");
        return sb.toString();
    }

}
