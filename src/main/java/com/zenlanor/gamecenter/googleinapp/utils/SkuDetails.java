/*
 * Parses one product-details JSON entry, keeping its SKU, its price in micro-units and the raw
 * text for toString.
 */
package com.zenlanor.gamecenter.googleinapp.utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Details of a product as the billing service lists them.
 */
public class SkuDetails {
    String mSku;
    long mPriceAmountMicros;
    String mJson;

    public SkuDetails(String jsonSkuDetails) throws JSONException {
        mJson = jsonSkuDetails;
        JSONObject o = new JSONObject(mJson);
        mSku = o.optString("productId");
        mPriceAmountMicros = o.optLong("price_amount_micros");
    }

    public String getSku() {
        return mSku;
    }

    /** Price in units of its currency (the service gives micro-units). */
    public double getPriceAmount() {
        // Divides by one million in floating point, so a price_amount_micros of 990000 gives 0.99
        // and a missing value gives 0.0.
        return mPriceAmountMicros / 1000000.0;
    }

    @Override
    public String toString() {
        return "SkuDetails:" + mJson;
    }
}
