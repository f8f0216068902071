/*
 * Parses a purchase's JSON once. The getters give an empty string or 0 when productId or
 * purchaseState is missing.
 */
package com.belrelix.store;

import org.json.JSONException;
import org.json.JSONObject;

// A purchase, from the store's purchase JSON
public class Purchase {
    JSONObject mJson;

    public Purchase(String json) throws JSONException {
        mJson = new JSONObject(json);
    }

    public String getSku() { return mJson.optString("productId"); }
    public int getPurchaseState() { return mJson.optInt("purchaseState"); }
}
