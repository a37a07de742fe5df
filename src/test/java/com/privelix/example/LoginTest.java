/*
 * Drives the SDK's login dialog from the game's window and checks the string that each register,
 * account, third-party and failed login hands to the game's callback. Each press clicks Login on
 * the game's decor view, picks up the newest dialog, fills its fields and clicks one button; the
 * test then reads the next callback string with nextCallBack. A successful answer must match
 * SUCCESS, and a failed one must equal FAIL or the cancel string, sometimes with a named toast as
 * well. Tests that stop the shared server start it again in a finally block.
 */
package com.privelix.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;

import com.norratro.util.CommonUtil;
import com.norratro.util.Constant;
import com.privelix.sdkMethod.SDKPort;
import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Arrays;

import cn.sharesdk.facebook.Facebook;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.google.GooglePlus;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends GameTest {

    /**
     * SUCCESS is a pattern, not a literal: \\d+ accepts any uid after edo-, so it is checked with
     * matches, while FAIL is compared with assertEquals; the leading 0 is the prefix every login
     * answer here carries.
     */
    private static final String SUCCESS = "0 \\{\"uid\":\"edo-\\d+\",\"return\":\"success\"}";
    private static final String FAIL = "0 {\"return\":\"fail\"}";

    /**
     * Static, so the count keeps rising across the fresh instance JUnit makes for each test;
     * together with System.nanoTime in the name, a later registration does not reuse an earlier
     * name.
     */
    private static int accounts;

    /** Opens the SDK's login screen, types into it and presses button; a null account leaves the fields as they are. */
    private Dialog press(String button, String account, String password) {
        // The dialog opens from this click, and getLatestDialog then picks it up, so no other
        // dialog may open between the two calls.
        click(game.getWindow().getDecorView(), "Login");
        Dialog screen = ShadowDialog.getLatestDialog();
        // A null account is how the Facebook and Google buttons are pressed, because those
        // sign-ins read no typed fields.
        if (account != null) {
            field(screen, "norratro_account").setText(account);
            field(screen, "norratro_password").setText(password);
            field(screen, "norratro_email").setText(account + "@example.com");
        }
        click(screen.getWindow().getDecorView(), button);
        return screen;
    }

    private EditText field(Dialog screen, String id) {
        // The view id is resolved by resource name at run time with CommonUtil.getResourceId on
        // the game activity, then looked up in the dialog.
        return screen.findViewById(CommonUtil.getResourceId(game, id));
    }

    private String newAccount() {
        // For example, the first call in a run where nanoTime is 123 gives player1-123. The
        // register callback is left queued, so callers read it with nextCallBack before they press
        // anything else.
        String account = "player" + (++accounts) + "-" + System.nanoTime();
        press("Register", account, "secret");
        return account;
    }

    @Test
    public void registerLogsTheNewAccountIn() throws Exception {
        Dialog screen = press("Register", "newcomer" + System.nanoTime(), "secret");
        // Registering logs the account in at once, so this first callback already carries a uid.
        assertTrue(nextCallBack().matches(SUCCESS));
        // The dialog has to close once the login has reached the game.
        assertTrue(await(() -> !screen.isShowing()));
        // the thread that brought the login back ends
        assertTrue(await(() -> Thread.getAllStackTraces().values().stream().flatMap(Arrays::stream)
                .noneMatch(frame -> frame.getMethodName().equals("onLogin"))));
    }

    @Test
    public void accountLoginWithTheRightPasswordSucceeds() throws Exception {
        String account = newAccount();
        // The register answer is read first, so that the next string read belongs to the Login
        // press.
        String registered = nextCallBack();
        press("Login", account, "secret");
        String loggedIn = nextCallBack();
        assertTrue(loggedIn.matches(SUCCESS));
        // The same account gives the same uid, so the whole callback string equals the one from
        // registering.
        assertEquals(registered, loggedIn);
    }

    @Test
    public void facebookAndGoogleLoginsReachTheGameAsTwoAccounts() throws Exception {
        press("Facebook", null, null);
        String facebook = nextCallBack();
        press("Google", null, null);
        String google = nextCallBack();
        assertTrue(facebook.matches(SUCCESS));
        assertTrue(google.matches(SUCCESS));
        // Different platforms must map to different uids.
        assertNotEquals(facebook, google);
        press("Facebook", null, null);
        // A second Facebook sign-in must bring back the same uid as the first one.
        assertEquals(facebook, nextCallBack());
    }

    @Test
    public void failedLoginsReachTheGameAsFailOrCancel() throws Exception {
        String account = newAccount();
        // The register answer is discarded so that later reads line up with later presses.
        nextCallBack();

        // A taken name only shows a toast. The next read expects the Login's FAIL, so this press
        // must put no callback in the queue.
        press("Register", account, "other");
        assertTrue(toastShows("norratro_string_account_already_exist"));
        press("Login", account, "wrong");
        assertEquals(FAIL, nextCallBack());
        assertTrue(toastShows("account_not_exits"));

        // This arms only the next Google sign-in. showUser clears the flag when it reads it, so
        // later sign-ins succeed again.
        ShareSDK.getPlatform(GooglePlus.NAME).cancelNextSignIn();
        press("Google", null, null);
        assertEquals("0 {\"return\":\"cancel\"}", nextCallBack());
        ShareSDK.getPlatform(Facebook.NAME).failNextSignIn(new RuntimeException("refused"));
        press("Facebook", null, null);
        assertEquals(FAIL, nextCallBack());

        // the game's validation address answers nothing usable
        SDKPort.getInstance().init(GameActivity.INIT.replace("/game/verify", "/game/missing"));
        press("Login", account, "secret");
        assertEquals(FAIL, nextCallBack());

        // With the server stopped, every request fails to connect; the finally block starts it
        // again whatever the asserts do.
        server.stop();
        try {
            press("Login", account, "secret");
            assertEquals(FAIL, nextCallBack());
            assertTrue(toastShows("network_error"));
        } finally {
            server.start();
        }
    }

    @Test
    public void answersThatAreNotUnderstoodReachTheGameAsFail() throws Exception {
        String account = newAccount();
        nextCallBack();
        // A one-element array lets the handler lambda, which can only capture effectively final
        // locals, read whatever body the loop sets next.
        String[] body = {""};
        // Port 0 lets the system pick a free port; getAddress below reads the port that was
        // chosen.
        HttpServer other = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        other.createContext("/", exchange -> {
            byte[] bytes = body[0].getBytes("UTF-8");
            // A length of -1 tells HttpServer that no body follows, which sendResponseHeaders
            // requires for an empty answer; otherwise the exact byte count is sent.
            exchange.sendResponseHeaders(200, bytes.length == 0 ? -1 : bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        other.start();
        String address = "http://127.0.0.1:" + other.getAddress().getPort();
        try {
            // the game's validation address answers nothing, or not JSON
            SDKPort.getInstance().init(GameActivity.INIT.replace("http://127.0.0.1:18452", address));
            for (String answer : new String[] {"", "OK"}) {
                body[0] = answer;
                press("Login", account, "secret");
                assertEquals(FAIL, nextCallBack());
            }
            // the SDK server answers a state it has no case for, or success without data
            Constant.IP = address;
            for (String answer : new String[] {"{\"state\":0}", "{\"state\":1}"}) {
                body[0] = answer;
                press("Login", account, "secret");
                assertEquals(FAIL, nextCallBack());
                press("Facebook", null, null);
                assertEquals(FAIL, nextCallBack());
                // Clears earlier toasts, so a toast left from a previous round can't satisfy the
                // check below.
                ShadowToast.reset();
                press("Register", "newcomer" + System.nanoTime(), "secret");
                assertTrue(toastShows("error_unknow"));
            }
        } finally {
            // stop(0) closes the server at once, without waiting for open exchanges.
            other.stop(0);
        }
    }
}
