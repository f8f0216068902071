/*
 * Talks to Google Play's in-app billing service at API version 3. It binds to the service, checks
 * that in-app billing is supported, reads owned purchases and product details, opens the buy
 * screen and checks each purchase's RSA signature against the app's public key. startSetup must
 * have connected before the other calls, since they use the service it stores. queryInventoryAsync
 * and launchPurchaseFlow share one busy flag, so only one runs at a time. A purchase holds that
 * flag until the activity passes its result to handleActivityResult, or until flagEndAsync
 * releases it.
 */
package com.belrelix.store;

import static com.android.vending.billing.IInAppBillingService.*;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

// Google Play's in-app billing, API 3
public class IabHelper {
    static final String TAG = "IabHelper";
    // own errors, beside the store's codes
    static final int ERROR_REMOTE = -1001, ERROR_VERIFICATION_FAILED = -1002, ERROR_ASYNC_IN_PROGRESS = -1003;

    /**
     * The purchase listener gets a null Purchase unless one verified; the inventory listener gets
     * a null Inventory only when another operation was already running.
     */
    public interface OnIabSetupFinishedListener { void onIabSetupFinished(IabResult result); }
    public interface QueryInventoryFinishedListener { void onQueryInventoryFinished(IabResult result, Inventory inv); }
    public interface OnIabPurchaseFinishedListener { void onIabPurchaseFinished(IabResult result, Purchase info); }

    Context mContext;
    /**
     * Base64 of an X.509-encoded RSA public key, decoded again on every verification.
     */
    String mPublicKey;
    boolean mDebugLog;
    /**
     * Null until the service connects and again after it disconnects. launchPurchaseFlow needs it
     * set, while queryInventoryAsync turns a null into an ERROR_REMOTE result through its catch.
     */
    IInAppBillingService mService;
    /**
     * One gate shared by queryInventoryAsync and launchPurchaseFlow; it holds the running
     * operation's name so a refused caller can be told what is busy.
     */
    String mAsyncOperation; // in progress, or null
    /**
     * handleActivityResult takes a result only when its code matches this and mPurchaseListener is
     * set, so results arriving while no buy screen is open are passed over.
     */
    int mRequestCode;
    OnIabPurchaseFinishedListener mPurchaseListener;

    public IabHelper(Context context, String base64PublicKey) {
        // The application context keeps the service binding independent of the Activity handed in,
        // which may be destroyed while the helper lives on.
        mContext = context.getApplicationContext();
        mPublicKey = base64PublicKey;
    }

    public void enableDebugLogging(boolean enable) { mDebugLog = enable; }

    public void startSetup(OnIabSetupFinishedListener listener) {
        // Android accepts only explicit intents for binding services, so the Play Store package is
        // named here.
        Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        boolean bound = mContext.bindService(intent, new ServiceConnection() {
            public void onServiceConnected(ComponentName name, IBinder binder) {
                mService = IInAppBillingService.Stub.asInterface(binder);
                // A response of 0 means API 3 supports "inapp" items. The listener runs on each
                // connection, so it can hear again if the service reconnects after
                // onServiceDisconnected.
                int response = mService == null ? RESULT_BILLING_UNAVAILABLE
                        : mService.isBillingSupported(3, mContext.getPackageName(), "inapp");
                listener.onIabSetupFinished(new IabResult(response, "Billing setup"));
            }

            public void onServiceDisconnected(ComponentName name) {
                mService = null;
            }
        }, Context.BIND_AUTO_CREATE);
        // bindService returns false when nothing matches the intent, and then no connection
        // callback ever comes, so the listener must be told here.
        if (!bound) listener.onIabSetupFinished(new IabResult(RESULT_BILLING_UNAVAILABLE, "No billing service"));
    }

    // Owned purchases and, if asked, moreSkus' details, from the main looper
    public void queryInventoryAsync(boolean querySkuDetails, List<String> moreSkus, QueryInventoryFinishedListener listener) {
        // For example, while a purchase is pending this answers at once with
        // ERROR_ASYNC_IN_PROGRESS, "Busy with launchPurchaseFlow" and a null inventory.
        if (!flagStartAsync("queryInventory")) {
            listener.onQueryInventoryFinished(new IabResult(ERROR_ASYNC_IN_PROGRESS, "Busy with " + mAsyncOperation), null);
            return;
        }
        // Posting defers the work until the main looper runs again, so the listener never hears
        // before this method returns, and the service calls run on the main thread.
        new Handler(Looper.getMainLooper()).post(() -> {
            Inventory inventory = new Inventory();
            IabResult result = new IabResult(RESULT_OK, "Inventory refreshed");
            try {
                // A null continuation token asks for the first page only, and no later page is
                // requested.
                Bundle owned = mService.getPurchases(3, mContext.getPackageName(), "inapp", null);
                ArrayList<String> data = owned.getStringArrayList(INAPP_PURCHASE_DATA_LIST);
                for (int i = 0; i < data.size(); i++) {
                    // The signature is taken from the parallel list at the same index. A purchase
                    // that fails verification is left out of the inventory rather than failing the
                    // query: an owned item with an empty signature leaves the result RESULT_OK
                    // without that purchase.
                    Purchase purchase = verified(data.get(i), owned.getStringArrayList(INAPP_DATA_SIGNATURE_LIST).get(i));
                    if (purchase != null) inventory.mPurchaseMap.put(purchase.getSku(), purchase);
                }
                if (querySkuDetails) {
                    Bundle skus = new Bundle();
                    // A null moreSkus throws here, and the catch turns that into ERROR_REMOTE.
                    skus.putStringArrayList(ITEM_ID_LIST, new ArrayList<>(moreSkus));
                    Bundle details = mService.getSkuDetails(3, mContext.getPackageName(), "inapp", skus);
                    for (String json : details.getStringArrayList(DETAILS_LIST)) {
                        SkuDetails skuDetails = new SkuDetails(json);
                        // Details are keyed by the productId inside their JSON, so a requested SKU
                        // that the store does not return is simply absent and hasDetails gives
                        // false for it.
                        inventory.mSkuMap.put(skuDetails.mJson.getString("productId"), skuDetails);
                    }
                }
            } catch (Exception e) {
                // Any failure, such as a missing list in a reply bundle, ends the query. The
                // listener still gets whatever purchases and details were gathered before it.
                result = new IabResult(ERROR_REMOTE, "Inventory query: " + e);
            }
            // The gate is released before the listener runs, so the listener can start the next
            // operation.
            flagEndAsync();
            listener.onQueryInventoryFinished(result, inventory);
        });
    }

    // Opens the buy screen; its answer comes to handleActivityResult
    public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
                                   OnIabPurchaseFinishedListener listener, String extraData) {
        if (!flagStartAsync("launchPurchaseFlow")) {
            listener.onIabPurchaseFinished(new IabResult(ERROR_ASYNC_IN_PROGRESS, "Busy with " + mAsyncOperation), null);
            return;
        }
        if (mDebugLog) Log.d(TAG, "Buying " + sku);
        // This call sits outside the try, so an exception here reaches the caller instead of
        // becoming an ERROR_REMOTE result.
        Bundle buy = mService.getBuyIntent(3, mContext.getPackageName(), sku, "inapp", extraData);
        // A nonzero code, such as RESULT_ITEM_ALREADY_OWNED (7), skips the buy screen and is
        // reported below with a null purchase.
        IabResult result = new IabResult(buy.getInt(RESPONSE_CODE), "Buy intent for " + sku);
        if (result.isSuccess()) {
            try {
                PendingIntent buyIntent = buy.getParcelable(BUY_INTENT);
                activity.startIntentSenderForResult(buyIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
                // The code and listener are stored only once the screen has started. On success
                // the gate stays held until handleActivityResult.
                mRequestCode = requestCode;
                mPurchaseListener = listener;
                return;
            } catch (Exception e) {
                result = new IabResult(ERROR_REMOTE, "Buy screen: " + e);
            }
        }
        // Each failure path releases the gate before reporting, so the caller may retry from
        // within the listener.
        flagEndAsync();
        listener.onIabPurchaseFinished(result, null);
    }

    // Whether the result is the purchase's; if so, the purchase listener hears how it ended
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // A result under another request code, or one arriving when no purchase is pending (a
        // repeated result included), returns false so the activity can handle it itself.
        if (requestCode != mRequestCode || mPurchaseListener == null) return false;
        OnIabPurchaseFinishedListener listener = mPurchaseListener;
        // The listener is cleared and the gate released before reporting, so a duplicate result is
        // ignored and the listener may start a new purchase.
        mPurchaseListener = null;
        flagEndAsync();
        // Missing data reads as an empty intent: the purchase JSON becomes null and the response
        // code defaults to RESULT_OK.
        if (data == null) data = new Intent();
        String json = data.getStringExtra("INAPP_PURCHASE_DATA");
        // The checks run in a fixed order. Any activity result other than RESULT_OK becomes
        // RESULT_USER_CANCELED, whatever the extras say. A nonzero store code keeps "Purchase
        // failed" with that code. Only a success reaches signature verification, and failing it
        // gives ERROR_VERIFICATION_FAILED (-1002).
        IabResult result = new IabResult(data.getIntExtra(RESPONSE_CODE, RESULT_OK), "Purchase failed");
        Purchase purchase = null;
        if (resultCode != Activity.RESULT_OK) {
            result = new IabResult(RESULT_USER_CANCELED, "Purchase canceled");
        } else if (result.isSuccess()) {
            // A null json makes verified throw internally and return null, so it is reported as
            // not verified.
            purchase = verified(json, data.getStringExtra("INAPP_DATA_SIGNATURE"));
            result = purchase != null ? new IabResult(RESULT_OK, "Purchase successful")
                    : new IabResult(ERROR_VERIFICATION_FAILED, "Not verified: " + json);
        }
        listener.onIabPurchaseFinished(result, purchase);
        return true;
    }

    // data's purchase if signature verifies it (SHA1withRSA) under the key, else null
    Purchase verified(String data, String signature) {
        try {
            Signature verifier = Signature.getInstance("SHA1withRSA");
            verifier.initVerify(KeyFactory.getInstance("RSA")
                    .generatePublic(new X509EncodedKeySpec(Base64.decode(mPublicKey, Base64.DEFAULT))));
            verifier.update(data.getBytes());
            if (verifier.verify(Base64.decode(signature, Base64.DEFAULT))) return new Purchase(data);
        } catch (Exception e) {
            Log.w(TAG, "Purchase not verified: " + e);
        }
        return null;
    }

    boolean flagStartAsync(String operation) {
        // A refusal leaves the running operation's name in place, so the caller can report it.
        if (mAsyncOperation != null) return false;
        mAsyncOperation = operation;
        return true;
    }

    /**
     * This is public so that code outside can release a buy screen that never answers.
     * mPurchaseListener is not cleared, so a late result under the same code is still delivered.
     */
    public void flagEndAsync() { mAsyncOperation = null; }
}
