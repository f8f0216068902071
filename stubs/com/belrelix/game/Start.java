// The start: launches AppActivity under Robolectric, makes the game's calls read from standard input, and answers buy
// screens unpaid.
package com.belrelix.game;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.os.Looper;

import com.android.vending.billing.BillingServiceStandIn;
import com.belrelix.cpp.AppActivity;

import java.util.Scanner;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class Start {
    public static void main(String[] args) {
        JUnitCore.main(Start.class.getName());
    }

    // Binds play as the device binds Google Play's billing, then launches AppActivity
    public static ActivityController<AppActivity> launch(BillingServiceStandIn play) {
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName("com.android.vending", "billing"), play);
        return Robolectric.buildActivity(AppActivity.class).setup();
    }

    @Test
    public void run() {
        ActivityController<AppActivity> controller = launch(new BillingServiceStandIn(RuntimeEnvironment.getApplication()));
        ShadowActivity activity = shadowOf(controller.get());
        Scanner in = new Scanner(System.in);
        while (in.hasNextLine()) {
            String[] call = in.nextLine().trim().split(" +");
            Object buyScreen = activity.getLastIntentSenderRequest();
            switch (call[0] + (call.length == 2 ? " ID" : "")) {
                case "canPurchase" -> System.out.println(AppActivity.canPurchase());
                case "isProductPurchased ID" -> System.out.println(AppActivity.isProductPurchased(call[1]));
                case "requestProductInfo ID" -> AppActivity.requestProductInfo(call[1]);
                case "purchaseProduct ID" -> AppActivity.purchaseProduct(call[1]);
                default -> System.out.println("canPurchase | isProductPurchased ID | requestProductInfo ID | purchaseProduct ID");
            }
            shadowOf(Looper.getMainLooper()).idle();
            if (activity.getLastIntentSenderRequest() != buyScreen) {
                // On a device the buy screen returns the user's answer. Here every new buy screen
                // gets RESULT_CANCELED with no data, which IabHelper reports as a user cancel.
                activity.callOnActivityResult(activity.getLastIntentSenderRequest().requestCode, Activity.RESULT_CANCELED, null);
            }
        }
        controller.pause().stop().destroy();
    }
}
