/*
 * Checks what starting GameActivity leaves in place: the app id, app key and server address loaded
 * into Config and Constant, MobSDK initialised and exactly one bound service connection for
 * billing. It then checks that the Logout and Advertising id clicks reach the game's callback with
 * the prefixes 1 and 12.
 */
package com.privelix.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.norratro.Config;
import com.norratro.util.Constant;
import com.mob.MobSDK;

import org.junit.Test;

public class StartTest extends GameTest {

    @Test
    public void startInitialisesTheSdkFromTheManifestAndTheGameHearsItsCalls() throws Exception {
        assertEquals(1001, Config.egAppId);
        assertEquals("local-app-key", Config.egAppKey);
        assertEquals("http://127.0.0.1:18452", Constant.IP);
        // the last steps before onInit: MobSDK's init and the bound Google Play billing service
        assertTrue(MobSDK.isInit());
        assertEquals(1, shadowOf(game.getApplication()).getBoundServiceConnections().size());

        click(game.getWindow().getDecorView(), "Logout");
        assertEquals("1 {\"return\":\"success\"}", nextCallBack());
        click(game.getWindow().getDecorView(), "Advertising id");
        assertEquals("12 {\"data\":\"unknown\",\"return\":\"getAdId\"}", nextCallBack());
    }
}
