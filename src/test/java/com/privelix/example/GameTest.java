/*
 * Base for the example game's Robolectric tests. Before each test it starts the local SDK server,
 * binds a billing stub where Play's service would bind, and launches GameActivity; afterwards it
 * destroys the game and stops the server. Subclasses drive the game with click and read results
 * with nextCallBack or toastShows. Both rest on await, which runs queued main-thread work while
 * polling, because SDK answers are posted from other threads.
 */
package com.privelix.example;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.vending.billing.IInAppBillingService;
import com.norratro.util.CommonUtil;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import standin.SdkServer;

/** Starts the server stand-in and the example game, with the billing stand-in where Play's service binds. */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTest {

    /**
     * Static, so one server object is built from the manifest once and shared by all tests, each
     * of which starts and stops it.
     */
    static SdkServer server;

    IInAppBillingService.Stub billing;
    ActivityController<GameActivity> controller;
    GameActivity game;
    /**
     * Number of screen lines nextCallBack has already returned; each test instance starts at 0.
     */
    private int heard;

    @Before
    public void startGame() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        if (server == null) {
            Bundle settings = app.getPackageManager().getApplicationInfo(app.getPackageName(),
                    PackageManager.GET_META_DATA).metaData;
            // The port is parsed from egServerUrl so that the server listens where Config points
            // the SDK, and it gets the same egAppKey the app reads.
            server = new SdkServer(Uri.parse(settings.getString("egServerUrl")).getPort(), settings.getString("egAppKey"));
        }
        server.start();
        billing = new IInAppBillingService.Stub(app);
        // Registered before the activity starts, so a bindService to the Play Store package during
        // setup connects to this stub.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName("com.android.vending", "Billing"), billing);
        // setup() runs create, start and resume, so onCreate and its sdk.init have run by the time
        // it returns.
        controller = Robolectric.buildActivity(GameActivity.class).setup();
        game = controller.get();
    }

    @After
    public void stopGame() {
        controller.destroy();
        server.stop();
    }

    /** Clicks the view whose text is label, under root. */
    static void click(View root, String label) {
        View view = find(root, label);
        assertTrue("no " + label, view != null);
        view.performClick();
    }

    private static View find(View view, String label) {
        // contentEquals compares against any CharSequence, so styled text matches as well; the
        // first match in depth-first order wins.
        if (view instanceof TextView && label.contentEquals(((TextView) view).getText())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), label);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Runs the main looper until condition holds, for up to ten seconds. */
    static boolean await(BooleanSupplier condition) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            // Runs what runOnUiThread posted from worker threads; without this, the screen and
            // toasts would never change during the wait.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
        }
        return false;
    }

    /** Waits until the latest toast shows the string resource of that name. */
    boolean toastShows(String resource) throws InterruptedException {
        // The expected text is read from the app's resources, so the check follows the current
        // string.
        String text = game.getString(CommonUtil.getResourceString(game, resource));
        return await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Waits for the next callBack that the game's screen shows, "code json", and returns it, or null when none comes. */
    String nextCallBack() throws InterruptedException {
        await(() -> screenLines().length > heard);
        String[] lines = screenLines();
        // Each call consumes one line. For example, with lines "0 {...}" and "11 {...}" and heard
        // at 1, it returns "11 {...}" and heard becomes 2.
        return lines.length > heard ? lines[heard++] : null;
    }

    private String[] screenLines() {
        String text = game.screen.getText().toString();
        // An empty screen gives no lines, where split would give one empty string.
        return text.isEmpty() ? new String[0] : text.split("\n");
    }
}
