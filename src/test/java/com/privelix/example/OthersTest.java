/*
 * Checks the SDK's other calls from the game: event tracking passed on to AppsFlyer, the feedback
 * web page with its signed URL, and dropping the SDK singleton when the game activity is
 * destroyed. TrackedEvents takes over AppsFlyerLib.trackEvent through a Robolectric shadow and
 * keeps each event as text, so the first test compares a single string. The feedback test follows
 * the started intent into PostUrlActivity, parses the loaded URL and recomputes its SHA-1
 * signature.
 */
package com.privelix.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.appsflyer.AppsFlyerLib;
import com.privelix.sdk_webview_lib.PostUrlActivity;
import com.privelix.sdk_webview_lib.SimpleProgressDialog;
import com.privelix.sdkMethod.SDKPort;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;

public class OthersTest extends GameTest {

    /** Records what reaches AppsFlyer's trackEvent. */
    @Implements(AppsFlyerLib.class)
    public static class TrackedEvents {
        /**
         * Static, so the shadow instance that Robolectric creates fills it and the test can read
         * it. It outlives each test, which is why the test that uses it clears it first.
         */
        static final List<String> events = new ArrayList<String>();

        @Implementation
        protected void trackEvent(Context context, String name, Map<String, Object> values) {
            // A TreeMap sorts the values by key, so {af_revenue=0.99, af_currency=USD} prints as
            // {af_currency=USD, af_revenue=0.99} whatever order the SDK's map had.
            events.add(name + " " + new TreeMap<String, Object>(values));
        }
    }

    @Test
    @Config(shadows = TrackedEvents.class, instrumentedPackages = "com.appsflyer")
    public void gameEventsReachAppsFlyerAndBadValuesAreDropped() {
        TrackedEvents.events.clear();
        click(game.getWindow().getDecorView(), "Level 3 done");
        click(game.getWindow().getDecorView(), "Paid 0.99");
        // A level that is not a number and an empty payment value must produce no event, so only
        // the two clicked events are expected.
        SDKPort.getInstance().others("{\"funType\":\"finshLevel_beimei\",\"value\":\"three\"}");
        SDKPort.getInstance().others("{\"funType\":\"finshPay_beimei\",\"value\":\"\"}");
        assertEquals("[af_level_achieved_3 {af_level=3}, af_purchase {af_currency=USD, af_revenue=0.99}]",
                TrackedEvents.events.toString());
    }

    @Test
    public void feedbackOpensTheSignedPageWithProgressUntilLoaded() throws Exception {
        click(game.getWindow().getDecorView(), "Feedback");
        // The intent from Feedback shows which activity it started, and it is reused below to
        // build that activity.
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals(PostUrlActivity.class.getName(), intent.getComponent().getClassName());

        // setup drives the activity through create, start and resume, so the page load has been
        // requested before the URL is read.
        Activity page = Robolectric.buildActivity(PostUrlActivity.class, intent).setup().get();
        WebView webView = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        String url = shadowOf(webView).getLastLoadedUrl();
        // Group 1 is the 32-character nonce, group 2 the signature as 40 upper-case hex digits,
        // and group 3 the timestamp; c_desc must hold roleId 42 as URL-encoded JSON.
        Matcher signed = Pattern.compile("http://127\\.0\\.0\\.1:18452/feedback\\?game=1001&language=en-us&c_name=Hero"
                + "&c_desc=%7B.*%22roleId%22%3A%2242%22.*%7D&nonce=(\\w{32})&signature=([0-9A-F]{40})&timestamp=(\\d+)"
                + "&web_token=3-42").matcher(url);
        assertTrue(url, signed.matches());
        // The signature is recomputed as SHA-1 over nonce, timestamp and web_token in that order,
        // followed by a fixed key.
        byte[] sha1 = MessageDigest.getInstance("SHA-1").digest(("nonce=" + signed.group(1) + "&timestamp="
                + signed.group(3) + "&web_token=3-42&game-feedback-key").getBytes());
        // %040X pads with leading zeros, so a digest whose first byte is 0x00 prints as 00… and
        // still fills the 40 digits the pattern demands.
        assertEquals(String.format("%040X", new BigInteger(1, sha1)), signed.group(2));

        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof SimpleProgressDialog && progress.isShowing());
        // Calling the client's onPageFinished directly must close the progress dialog.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, url);
        assertFalse(progress.isShowing());
    }

    @Test
    public void destroyingTheGameDropsTheSdkSoANewStartGetsAFreshOne() throws Exception {
        SDKPort first = SDKPort.getInstance();
        controller.destroy();
        // The static field is read directly, because getInstance would not show whether the
        // instance had been cleared.
        assertNull(SDKPort.instance);

        // The new activity goes into the shared fields, so click and the later steps act on it.
        controller = Robolectric.buildActivity(GameActivity.class).setup();
        game = controller.get();
        assertNotSame(first, SDKPort.getInstance());
        // Logout must still reach the game's callback through the new SDK instance.
        click(game.getWindow().getDecorView(), "Logout");
        assertEquals("1 {\"return\":\"success\"}", nextCallBack());
    }
}
