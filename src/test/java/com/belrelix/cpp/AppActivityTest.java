/*
 * Robolectric tests of AppActivity's billing calls. Each test binds a BillingServiceStandIn
 * through Start.launch and drives AppActivity's static methods. ShadowAppActivity records the
 * native callbacks in order, and the tests compare that shared list against the expected sequence.
 * Buy screens are answered by hand with activity results carrying purchase data and signature
 * extras.
 */
package com.belrelix.cpp;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.util.Base64;

import com.android.vending.billing.BillingServiceStandIn;
import com.belrelix.game.ShadowAppActivity;
import com.belrelix.game.Start;
import com.belrelix.store.IabHelper;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {
    /**
     * BillingServiceStandIn sells both SKUs, at 1.99 and 2.99.
     */
    static final String FULLGAME = "reach_for_the_stars_fullgame", V2 = FULLGAME + "_v2";
    /**
     * The callInfo AppActivity sends for FULLGAME: type, title, description, price, and the price
     * without currency derived from 1990000 micros.
     */
    static final String DETAILS = "callInfo [inapp, Full game, All levels, $1.99, 1.99]";
    /**
     * This list is static and so shared by every test; launch clears it before each run.
     */
    List<String> calls = ShadowAppActivity.calls;
    BillingServiceStandIn play = new BillingServiceStandIn(RuntimeEnvironment.getApplication());
    AppActivity app;

    void launch() {
        AppActivity.SKU_PREMIUM = FULLGAME; // as in a new process
        calls.clear();
        app = Start.launch(play).get();
    }

    void answerPurchase(int resultCode, String data, String signature) {
        // Answers under AppActivity.RC_REQUEST, using the extra keys that handleActivityResult
        // reads for the purchase JSON and its signature.
        shadowOf(app).callOnActivityResult(AppActivity.RC_REQUEST, resultCode,
                new Intent().putExtra("INAPP_PURCHASE_DATA", data).putExtra("INAPP_DATA_SIGNATURE", signature));
    }

    @Test
    public void launchSendsThePremiumDetails() {
        play.owned.add(FULLGAME); // unsigned, so left out
        launch();
        assertEquals(asList(DETAILS), calls);
        assertTrue(AppActivity.canPurchase());
        assertFalse(AppActivity.isProductPurchased(FULLGAME));
    }

    @Test
    public void resumeOpensASessionAndPauseClosesIt() {
        Start.launch(play).pause();
        assertEquals(asList("upload: session open", "upload: session closed"),
                ShadowLog.getLogsForTag("Localytics").stream().map(log -> log.msg).toList());
    }

    @Test
    public void requestProductInfoSendsDetailsOrNothingForAnUnsoldSku() {
        launch();
        AppActivity.purchaseProduct(FULLGAME); // left open: flagEndAsync ends it
        AppActivity.requestProductInfo(V2);
        // queryInventoryAsync posts its work to the main looper, so no callInfo arrives until the
        // looper is idled.
        ShadowLooper.idleMainLooper();
        AppActivity.requestProductInfo("not_sold");
        ShadowLooper.idleMainLooper();
        // The store returns no details for an unsold SKU, so its callInfo carries an empty array.
        assertEquals(asList(DETAILS, "callInfo [inapp, Full game, All levels, $2.99, 2.99]", "callInfo []"), calls);
    }

    @Test
    public void purchaseProductUnpaidOrWhileAnotherIsOpenFailsAndOwnedSucceeds() {
        launch();
        AppActivity.purchaseProduct(FULLGAME);
        // The first purchase is still pending, so the helper refuses this one at once. That gives
        // the first callError, ahead of the one from the cancel below.
        AppActivity.purchaseProduct(FULLGAME);
        // RESULT_CANCELED with no extras is reported as RESULT_USER_CANCELED.
        answerPurchase(Activity.RESULT_CANCELED, null, null);
        play.owned.add(V2);
        // The store answers already-owned for V2 without a buy screen, and the assertions expect
        // AppActivity to count that as success.
        AppActivity.purchaseProduct(V2);
        assertEquals(asList(DETAILS, "callError " + FULLGAME, "callError " + FULLGAME, "callSuccess " + V2), calls);
        assertTrue(AppActivity.isProductPurchased(V2));
    }

    @Test
    public void onlyThePurchaseAnswerGoesToTheHelperAndAnUnverifiedOneFails() {
        launch();
        AppActivity.purchaseProduct(FULLGAME);
        // A result under another request code leaves the pending purchase open and produces no
        // call.
        shadowOf(app).callOnActivityResult(1, Activity.RESULT_OK, null);
        assertEquals(asList(DETAILS), calls);
        // "{}" with a signature the key did not make fails verification, so AppActivity reports
        // callError.
        answerPurchase(Activity.RESULT_OK, "{}", "c2lnbmF0dXJl");
        assertEquals(asList(DETAILS, "callError " + FULLGAME), calls);
    }

    @Test
    public void withoutBillingCanPurchaseIsFalse() {
        // Unlike launch, no billing service is registered for binding here, so billing never
        // becomes available.
        Robolectric.buildActivity(AppActivity.class).setup();
        assertFalse(AppActivity.canPurchase());
    }

    @Test
    public void purchaseIsAcceptedOnlyWhenSignedWithTheKey() throws Exception {
        // Only this run's private key can make signatures that the helper built below accepts.
        KeyPair keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        launch();
        // Replaces the helper with one keyed to the test's public key. Idling the main looper lets
        // the new binding's connection callback run before any purchase.
        app.helper_ = new IabHelper(app, Base64.encodeToString(keys.getPublic().getEncoded(), 0));
        app.helper_.startSetup(result -> {});
        ShadowLooper.idleMainLooper();
        String data = "{\"productId\":\"" + FULLGAME + "\",\"purchaseState\":0}";
        Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(keys.getPrivate());
        signer.update(data.getBytes());
        String signature = Base64.encodeToString(signer.sign(), 0);
        AppActivity.purchaseProduct(FULLGAME);
        // Only purchaseState contains a 0, so the replace turns it into 1. The signature no longer
        // matches those bytes, which gives callError and frees the helper for the next purchase.
        answerPurchase(Activity.RESULT_OK, data.replace("0", "1"), signature);
        AppActivity.purchaseProduct(FULLGAME);
        answerPurchase(Activity.RESULT_OK, data, signature);
        assertEquals(asList(DETAILS, "callError " + FULLGAME, "callSuccess " + FULLGAME), calls);
    }
}
