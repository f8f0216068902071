/*
 * Holds an inventory query's findings in two maps keyed by SKU, which IabHelper fills directly. An
 * SKU that was not found gives null.
 */
package com.belrelix.store;

import java.util.HashMap;
import java.util.Map;

// What an inventory query found
public class Inventory {
    Map<String, SkuDetails> mSkuMap = new HashMap<>();
    Map<String, Purchase> mPurchaseMap = new HashMap<>();

    public SkuDetails getSkuDetails(String sku) { return mSkuMap.get(sku); }
    public Purchase getPurchase(String sku) { return mPurchaseMap.get(sku); }
    public boolean hasDetails(String sku) { return mSkuMap.containsKey(sku); }
}
