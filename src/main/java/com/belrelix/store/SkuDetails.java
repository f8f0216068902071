/*
 * Parses a product's details JSON once. Each text getter gives an empty string when its field is
 * missing.
 */
package com.belrelix.store;

import org.json.JSONException;
import org.json.JSONObject;

import java.math.BigDecimal;

// A product's details, from the store's details JSON
public class SkuDetails {
    JSONObject mJson;

    public SkuDetails(String json) throws JSONException {
        mJson = new JSONObject(json);
    }

    public String getType() { return mJson.optString("type"); }
    public String getTitle() { return mJson.optString("title"); }
    public String getDescription() { return mJson.optString("description"); }
    public String getPrice() { return mJson.optString("price"); }

    // given in millionths
    public String getPriceWithoutCurr() {
        // Scale 6 turns micros into units: 1990000 becomes 1.990000, then 1.99 once zeros are
        // stripped. A missing field gives 0, which prints as "0".
        return BigDecimal.valueOf(mJson.optLong("price_amount_micros"), 6).stripTrailingZeros().toPlainString();
    }
}
