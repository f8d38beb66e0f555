/*
 * Keeps two maps keyed by SKU, one of owned purchases and one of product details, which IabHelper
 * fills during queryInventory and callers then read. The constructor and adders are
 * package-private, so only the billing helper builds an inventory.
 */
package com.zenlanor.gamecenter.googleinapp.utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Owned purchases and product details, by SKU, as one query of the billing service found them.
 */
public class Inventory {
    Map<String, SkuDetails> mSkuMap = new HashMap<String, SkuDetails>();
    Map<String, Purchase> mPurchaseMap = new HashMap<String, Purchase>();

    Inventory() {
    }

    public SkuDetails getSkuDetails(String sku) {
        return mSkuMap.get(sku);
    }

    public Purchase getPurchase(String sku) {
        return mPurchaseMap.get(sku);
    }

    public Map<String, SkuDetails> getSkuMap() {
        return mSkuMap;
    }

    List<String> getAllOwnedSkus() {
        return new ArrayList<String>(mPurchaseMap.keySet());
    }

    void addSkuDetails(SkuDetails d) {
        mSkuMap.put(d.getSku(), d);
    }

    /**
     * A second purchase with the same SKU replaces the first, so the map holds at most one
     * purchase per SKU.
     */
    void addPurchase(Purchase p) {
        mPurchaseMap.put(p.getSku(), p);
    }

    @Override
    public String toString() {
        return "Inventory: skus " + mSkuMap.keySet() + " purchases " + mPurchaseMap.keySet();
    }
}
