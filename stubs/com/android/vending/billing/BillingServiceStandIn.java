// Stand-in for Google Play's billing service: sells AppActivity's two SKUs, signs nothing, answers unpaid (only tests
// add to owned).
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class BillingServiceStandIn extends IInAppBillingService.Stub {
    static final String DETAILS = "{\"productId\":\"%s\",\"type\":\"inapp\",\"title\":\"Full game\",\"description\":"
            + "\"All levels\",\"price\":\"$%s\",\"price_amount_micros\":%s0000}";
    static final Map<String, String> CATALOG = Map.of("reach_for_the_stars_fullgame", "1.99", "reach_for_the_stars_fullgame_v2", "2.99");
    public final Set<String> owned = new HashSet<>();
    final Context context;

    public BillingServiceStandIn(Context context) {
        this.context = context;
    }

    public int isBillingSupported(int apiVersion, String packageName, String type) {
        return apiVersion == 3 && type.equals("inapp") ? RESULT_OK : RESULT_BILLING_UNAVAILABLE;
    }

    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        ArrayList<String> details = new ArrayList<>();
        for (String sku : skusBundle.getStringArrayList(ITEM_ID_LIST)) {
            String price = CATALOG.get(sku);
            if (price != null) details.add(String.format(DETAILS, sku, price, price.replace(".", "")));
        }
        Bundle bundle = response(RESULT_OK);
        bundle.putStringArrayList(DETAILS_LIST, details);
        return bundle;
    }

    /**
     * developerPayload is ignored here, whereas Google Play stores it in the resulting purchase's
     * data.
     */
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        if (owned.contains(sku)) return response(RESULT_ITEM_ALREADY_OWNED);
        if (!CATALOG.containsKey(sku)) return response(RESULT_ITEM_UNAVAILABLE);
        Bundle bundle = response(RESULT_OK);
        Intent buyScreen = new Intent("com.android.vending.billing.PURCHASE");
        bundle.putParcelable(BUY_INTENT, PendingIntent.getActivity(context, 0, buyScreen, PendingIntent.FLAG_IMMUTABLE));
        return bundle;
    }

    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        ArrayList<String> data = new ArrayList<>(), signatures = new ArrayList<>();
        for (String sku : owned) {
            data.add("{\"productId\":\"" + sku + "\",\"purchaseState\":0}");
            // These signatures are empty, whereas Google Play signs each purchase's data with the
            // app's key, so IabHelper leaves every owned item out of the inventory.
            signatures.add("");
        }
        Bundle bundle = response(RESULT_OK);
        bundle.putStringArrayList(INAPP_PURCHASE_DATA_LIST, data);
        bundle.putStringArrayList(INAPP_DATA_SIGNATURE_LIST, signatures);
        return bundle;
    }

    static Bundle response(int code) {
        Bundle bundle = new Bundle();
        bundle.putInt(RESPONSE_CODE, code);
        return bundle;
    }
}
