/*
 * Parses the purchase JSON that the billing service returns into fields, keeping the original text
 * and its signature so they can be verified or passed on later.
 */
package com.zenlanor.gamecenter.googleinapp.utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An owned item as the billing service reports it (its signed JSON and the signature).
 */
public class Purchase {
    String mItemType;
    String mOrderId;
    String mSku;
    long mPurchaseTime;
    int mPurchaseState;
    String mDeveloperPayload;
    String mToken;
    String mOriginalJson;
    String mSignature;

    public Purchase(String itemType, String jsonPurchaseInfo, String signature) throws JSONException {
        mItemType = itemType;
        mOriginalJson = jsonPurchaseInfo;
        // Only malformed JSON throws; the opt getters turn missing keys into empty strings or
        // zero, so a purchase without productId has an empty SKU.
        JSONObject o = new JSONObject(mOriginalJson);
        mOrderId = o.optString("orderId");
        mSku = o.optString("productId");
        mPurchaseTime = o.optLong("purchaseTime");
        mPurchaseState = o.optInt("purchaseState");
        mDeveloperPayload = o.optString("developerPayload");
        // Reads the token from "token" and, when that key is absent, from "purchaseToken"; if both
        // are missing the token is empty, and IabHelper.consume then refuses the purchase with
        // code -1007.
        mToken = o.optString("token", o.optString("purchaseToken"));
        mSignature = signature;
    }

    public String getOrderId() {
        return mOrderId;
    }

    public String getSku() {
        return mSku;
    }

    public long getPurchaseTime() {
        return mPurchaseTime;
    }

    public int getPurchaseState() {
        return mPurchaseState;
    }

    public String getDeveloperPayload() {
        return mDeveloperPayload;
    }

    String getToken() {
        return mToken;
    }

    public String getOriginalJson() {
        return mOriginalJson;
    }

    public String getSignature() {
        return mSignature;
    }

    @Override
    public String toString() {
        return "PurchaseInfo(type:" + mItemType + "):" + mOriginalJson;
    }
}
