/*
 * Checks in-app purchases from start to finish. Each test first logs in with Facebook, then
 * presses Purchase, waits for the intent-sender request the SDK makes through the activity, and
 * feeds billing's result back into the game's onActivityResult. The callback prefix 11 carries
 * success, cancel or fail. billing decides whether the buy comes back paid, and the server being
 * up decides whether the buy screen opens at all.
 */
package com.privelix.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.norratro.NORRATRO;
import com.privelix.sdkMethod.SDKPort;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

public class PurchaseTest extends GameTest {

    @Before
    public void logIn() throws Exception {
        click(game.getWindow().getDecorView(), "Login");
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Facebook");
        // A purchase needs a logged-in user, and the payload check below uses that user's login
        // id.
        assertTrue(nextCallBack().contains("success"));
    }

    /** Presses Purchase and waits for Google Play's buy screen; its intent, or null when none opens. */
    private Intent buyScreen() throws InterruptedException {
        ShadowActivity shadow = shadowOf(game);
        // The previous request is kept so a new request can be told from one left by an earlier
        // purchase. The comparison is by reference, so a null before becomes different as soon as
        // the first request arrives.
        ShadowActivity.IntentSenderRequest before = shadow.getLastIntentSenderRequest();
        click(game.getWindow().getDecorView(), "Purchase");
        if (!await(() -> shadow.getLastIntentSenderRequest() != before)) {
            return null;
        }
        // The buy intent is read from the application's started activities, not from the
        // activity's own list.
        return shadowOf(game.getApplication()).getNextStartedActivity();
    }

    /** The buy screen closes with the billing stand-in's answer, which reaches the game's onActivityResult. */
    private void closeBuyScreen(Intent buyIntent) throws Exception {
        // The request code of the last intent-sender request is passed back, so the game can match
        // the result to its purchase request.
        game.onActivityResult(shadowOf(game).getLastIntentSenderRequest().requestCode, billing.resultCode(),
                billing.resultData(buyIntent));
    }

    @Test
    public void paidPurchaseIsConsumedAndReachesTheGame() throws Exception {
        billing.setPaid(true);
        Intent buyIntent = buyScreen();
        assertEquals("gems_100", buyIntent.getStringExtra("sku"));
        // The payload has the form 1001, a dash and digits, then # and the current login id, which
        // ties the purchase to the user who made it.
        assertTrue(buyIntent.getStringExtra("payload").matches("1001-\\d+#" + NORRATRO.getInstance().getYdSDKLoginID()));
        closeBuyScreen(buyIntent);
        assertEquals("11 {\"return\":\"success\"}", nextCallBack());
    }

    @Test
    public void unpaidOrOfflinePurchasesAreNotBought() throws Exception {
        // Without setPaid(true) the buy comes back unpaid, so the game must hear cancel.
        Intent buyIntent = buyScreen();
        closeBuyScreen(buyIntent);
        assertEquals("11 {\"return\":\"cancel\"}", nextCallBack());

        // a purchase the billing service did not issue is not consumed
        billing.setPaid(true);
        // The result is paid but carries a token that billing never issued; consumePurchase
        // rejects it, so the game must hear fail.
        Intent data = billing.resultData(buyIntent).putExtra("INAPP_PURCHASE_DATA", "{\"purchaseToken\":\"forged\"}");
        game.onActivityResult(shadowOf(game).getLastIntentSenderRequest().requestCode, billing.resultCode(), data);
        assertEquals("11 {\"return\":\"fail\"}", nextCallBack());

        server.stop();
        try {
            // With the server down no order can be fetched, so no buy screen opens and buyScreen
            // returns null after its wait fails.
            assertNull(buyScreen());
            assertTrue(toastShows("norratro_string_network_error"));
        } finally {
            server.start();
        }
    }

    @Test
    public void anOrderWhoseSignBeginsWithZeroIsBought() throws Exception {
        // with this order number the request's MD5 sign begins with a 0
        SDKPort.getInstance().startPurchase(GameActivity.PURCHASE.replace("game-order-1", "game-order-3"));
        assertTrue(await(() -> shadowOf(game).getLastIntentSenderRequest() != null));
    }
}
