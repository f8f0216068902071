// Stand-in for Google Play's billing interface (API 3), as IabHelper uses it; the Stub is local only.
package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;

public interface IInAppBillingService {
    String RESPONSE_CODE = "RESPONSE_CODE", ITEM_ID_LIST = "ITEM_ID_LIST", DETAILS_LIST = "DETAILS_LIST",
            BUY_INTENT = "BUY_INTENT", INAPP_PURCHASE_DATA_LIST = "INAPP_PURCHASE_DATA_LIST",
            INAPP_DATA_SIGNATURE_LIST = "INAPP_DATA_SIGNATURE_LIST";
    int RESULT_OK = 0, RESULT_USER_CANCELED = 1, RESULT_BILLING_UNAVAILABLE = 3, RESULT_ITEM_UNAVAILABLE = 4,
            RESULT_ITEM_ALREADY_OWNED = 7;

    int isBillingSupported(int apiVersion, String packageName, String type);

    Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle);

    Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload);

    Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken);

    abstract class Stub extends Binder implements IInAppBillingService {
        public static IInAppBillingService asInterface(IBinder binder) {
            // This only casts, so any binder that does not implement the interface in-process
            // throws; the generated Stub wraps a remote binder in a proxy.
            return (IInAppBillingService) binder;
        }
    }
}
