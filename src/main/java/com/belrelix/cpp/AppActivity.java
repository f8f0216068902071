package com.belrelix.cpp;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.belrelix.store.IabHelper;
import com.belrelix.store.IabResult;
import com.belrelix.store.Inventory;
import com.belrelix.store.Purchase;
import com.belrelix.store.SkuDetails;
import com.localytics.android.Localytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxActivity;

public class AppActivity extends Cocos2dxActivity{
    // Debug tag, for logging
    final static String TAG = "AppActivity";

    // SKU of the product currently queried or purchased (the premium upgrade by default)
    static String SKU_PREMIUM = "reach_for_the_stars_fullgame";

    static AppActivity instance = null;
    static Map<String, Boolean> isPurchased = new HashMap<>();

    // The helper object
    IabHelper helper_;

    // Activity result codes
    static final int RC_REQUEST = 10001;

    String[] details;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FacebookSdk.sdkInitialize(getApplicationContext());
        AppEventsLogger.activateApp(this);
        instance = this;


        // Create the helper, passing it our context and the public key to verify signatures with
        Log.d(TAG, "Creating IAB helper.");
        helper_ = new IabHelper(this, "YOUR_BASE64_ENCODED_PUBLIC_KEY");

        // enable debug logging (for a production application, you should set this to false).
        helper_.enableDebugLogging(false);

        // Start setup. This is asynchronous and the specified listener will be called once setup completes.
        Log.d(TAG, "Starting setup.");
        helper_.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                Log.d(TAG, "Setup finished.");

                if (!result.isSuccess()) {
                    // Oh noes, there was a problem.
                    complain("Problem setting up in-app billing: " + result);
                    helper_ = null;
                    return;
                }

                // Have we been disposed of in the meantime? If so, quit.
                if (helper_ == null) return;

                // IAB is fully set up. Now, let's get an inventory of stuff we own.
                Log.d(TAG, "Setup successful. Querying inventory.");
                List<String> additionalSkuList = new ArrayList<String>();
                additionalSkuList.add("reach_for_the_stars_fullgame");
                additionalSkuList.add("reach_for_the_stars_fullgame_v2");
                helper_.queryInventoryAsync(true, additionalSkuList, mGotInventoryListener);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        //-------- Localytics Analytics ---------
        Localytics.openSession();
        Localytics.upload();
        //-------- Localytics Analytics ---------

    }

    @Override
    protected void onPause() {
        super.onPause();

        //-------- Localytics Analytics ---------
        Localytics.closeSession();
        Localytics.upload();
        //-------- Localytics Analytics ---------

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        Log.d(TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data);
        // Pass on the activity result to the helper for handling
        if (helper_ == null) {
            // not initialized, so don't handle.
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }

        if (!helper_.handleActivityResult(requestCode, resultCode, data)) {
            // not handled, so handle it ourselves (here's where you'd
            // perform any handling of activity results not related to in-app
            // billing...
            super.onActivityResult(requestCode, resultCode, data);
        }
        else {
            Log.d(TAG, "onActivityResult handled by IABUtil.");
        }
    }

    // Listener that's called when we finish querying the items and subscriptions we own
    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            Log.d(TAG, "Query inventory finished.");
            // Have we been disposed of in the meantime? If so, quit.
            if (helper_ == null) return;

            // response code 7: item already owned
            if(result.getResponse() == 7) {
                isPurchased.put(SKU_PREMIUM, true);
                runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        callSuccess(SKU_PREMIUM);
                    }
                });
            }
            else if (result.isFailure()) {
                complain("Failed to query inventory: " + result);
                return;
            }
            else {
                Log.d(TAG, "Query inventory was successful.");
                // This is where you query the info of the products that you have previously added in the console
                // Does the user have the premium upgrade?
                Purchase premiumPurchase = inventory.getPurchase(SKU_PREMIUM);

                if(inventory.hasDetails(SKU_PREMIUM))
                {
                    SkuDetails d = inventory.getSkuDetails(SKU_PREMIUM);
                    details = new String[5];
                    Log.d(TAG, "Query inventory has details.");
                    Log.d(TAG, d.getPrice());
                    details[0] = d.getType();
                    details[1] = d.getTitle();
                    details[2] = d.getDescription();
                    details[3] = d.getPrice();
                    details[4] = d.getPriceWithoutCurr();
                    runOnGLThread(new Runnable() {
                        @Override
                        public void run() {
                            callInfo(details);
                        }
                    });
                }else{
                    Log.d(TAG, "Query inventory no details.");
                    callInfo(new String[0]);
                }
                // let's see if the Pro version of the game has been purchased
                boolean purchased = (premiumPurchase != null && premiumPurchase.getPurchaseState() == 0);
                isPurchased.put(SKU_PREMIUM, purchased);

                Log.d(TAG, "Initial inventory query finished; state: " + purchased);

            }
        }

    };

    void complain(String message) {
        Log.e(TAG, "**** AppActivity Error: " + message);
    }

    public static boolean canPurchase()
    {
        if (instance != null)
        {
            Log.d(TAG, "canPurchase " );
            if (instance.helper_ != null)
            {
                return true;
            }
        }
        return false;
    }

    // This is the method to be called from cocos2d-x, to test if the user has purchased the pro version
    public static boolean isProductPurchased(String productID) {
        boolean result = false;
        Log.d(TAG, "isProductPurchased " + productID );

        if(instance != null)
        {
            SKU_PREMIUM = productID;// check if pro version, like, SKU_PRO, has been purchased
            if (instance.isPurchased.get(SKU_PREMIUM) != null)
            {
                result = instance.isPurchased.get(SKU_PREMIUM);
            }
        }

        return result;
    }

    // This is the method to be called from cocos2d-x, in order to purchase the pro version
    public static void purchaseProduct(String productID) {
        if (instance != null) {
            Log.d(TAG, "purchaseProduct " + productID );
            SKU_PREMIUM = productID;
            instance.purchasePro(productID);
        }
    }

    //This is to request info about the upgradeable item
    public static void requestProductInfo(String productID) {
        Log.d(TAG, "requestProductInfo " + productID );

        SKU_PREMIUM = productID;
        instance.requestPro(productID);
    }

    // This is the method to be called in order to request info about the pro version,
    // the inventory query is started on the UI thread
    public void requestPro(String productID) {
        if(helper_ != null)
        {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    List<String> additionalSkuList = new ArrayList<String>();
                    additionalSkuList.add(SKU_PREMIUM);
                    helper_.flagEndAsync();
                    helper_.queryInventoryAsync(true, additionalSkuList, mGotInventoryListener);
                }
            });
        }
    }

    // This is the method to be called in order to purchase the pro version,
    // it should be within a runOnUiThread or runOnGLThread to be prompted properly
    public void purchasePro(String productID) {
        if(helper_ != null)
        {
            runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    helper_.launchPurchaseFlow(AppActivity.this, SKU_PREMIUM, RC_REQUEST, mPurchaseFinishedListener, "");
                }
            });
        }
    }

    // Callback for when a purchase is finished
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            Log.d(TAG, "Purchase finished: " + result + ", purchase: " + purchase);

            // Have we been disposed of in the meantime? If so, quit.
            if (helper_ == null) return;
            // response code 7: item already owned
            if(result.getResponse() == 7)
            {
                isPurchased.put(SKU_PREMIUM, true);
                runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        callSuccess(SKU_PREMIUM);
                    }
                });
            }
            else if (result.isFailure()) {
                complain("Error purchasing: " + result);
                runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        callError(SKU_PREMIUM);
                    }
                });
            }
            else {
                Log.d(TAG, "Purchase successful.");

                if (purchase.getSku().equals(SKU_PREMIUM)) {
                    // give user access to premium content and update the UI
                    Log.d(TAG, "Purchase is premium upgrade. Congratulating user.");
                    isPurchased.put(SKU_PREMIUM, true);
                    runOnGLThread(new Runnable() {
                        @Override
                        public void run() {
                            callSuccess(SKU_PREMIUM);
                        }
                    });
                }
            }
        }
    };

    native void callSuccess(String productID);
    native void callError(String productID);
    native void callInfo(String[] arr);

}//AppActivity
