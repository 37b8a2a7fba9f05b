/*
 * Runs one-key login under custom application classes that put BUER_ONELOGIN_APPID into the
 * package metadata before BeApplication starts. OneKeyApp turns the feature on, and NoTokenApp
 * also makes BeOneLoginHelper fail to get the token in advance. That failure switch is static, so
 * the test that uses it turns it back off in finally. The checks read the parameters the server
 * recorded for api:once_login and the game's results list.
 */
package com.obmenia.sdk.onelogin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.obmenia.BeApplication;
import com.obmenia.example.ExampleGameActivity;
import com.obmenia.example.Host;
import com.obmenia.onelogin.BeOneLoginHelper;
import com.obmenia.sdk.BeApi;
import com.obmenia.sdk.utils.IsFastClickUtils;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Map;

/** One-key login with BUER_ONELOGIN_APPID set: the carrier plug-in's token goes to `once_login`. */
@RunWith(RobolectricTestRunner.class)
@Config(application = OneKeyLoginTest.OneKeyApp.class)
public class OneKeyLoginTest {

    /** The game with one-key login turned on. */
    public static class OneKeyApp extends BeApplication {
        @Override
        public void onCreate() {
            // The metadata is written before super.onCreate(), so BeApplication sees the app id
            // during its own setup.
            shadowOf(getPackageManager()).getInternalMutablePackageInfo(getPackageName()).applicationInfo.metaData
                    .putString("BUER_ONELOGIN_APPID", "onelogin-1001");
            super.onCreate();
        }
    }

    /** The same, on a device where the carrier gives no token. */
    public static class NoTokenApp extends OneKeyApp {
        @Override
        public void onCreate() {
            // Set before super.onCreate(), so the failure is in place when OneKeyApp's startup
            // runs.
            BeOneLoginHelper.setPreGetTokenFail(true);
            super.onCreate();
        }
    }

    @BeforeClass
    public static void startServer() {
        Host.server();
    }

    private static ExampleGameActivity login() {
        ExampleGameActivity game = Host.game();
        IsFastClickUtils.reset(); // the clock restarts with each test; the last test's tap is not a repeat
        BeApi.getInstance().login(game);
        return game;
    }

    @Test
    public void oneKeyLoginEndsIn4() {
        ExampleGameActivity game = login();
        // The login result is the second entry, so the test waits until there are at least two.
        Host.await(() -> game.results.size() > 1);
        Map<String, Object> sent = Host.server().received("api:once_login").get(0);
        // Each request field must start with the prefix the carrier plug-in gives it.
        assertTrue(String.valueOf(sent.get("process_id")).startsWith("pid-"));
        assertTrue(String.valueOf(sent.get("authcode")).startsWith("auth-"));
        assertTrue(String.valueOf(sent.get("token")).startsWith("token-"));
        assertTrue(game.results.get(1).startsWith("login:4:ol")); // the stand-in names one-key accounts "ol..."
    }

    @Test
    @Config(application = NoTokenApp.class)
    public void withoutATokenSmsLoginShows() {
        try {
            // Counting before the login shows that this test sent no once_login request, even if
            // earlier tests did.
            int before = Host.server().received("api:once_login").size();
            ExampleGameActivity game = login();
            Host.fragment(game, "loginByPhoneCodeDialog");
            assertEquals(before, Host.server().received("api:once_login").size());
            // Only one result: the game receives no login result while the SMS screen waits for
            // input.
            assertEquals(1, game.results.size());
        } finally {
            BeOneLoginHelper.setPreGetTokenFail(false);
        }
    }
}
