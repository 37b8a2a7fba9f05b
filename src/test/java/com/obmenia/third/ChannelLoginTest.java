package com.obmenia.third;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.obmenia.BeApplication;
import com.obmenia.example.ExampleGameActivity;
import com.obmenia.example.Host;
import com.obmenia.sdk.BeApi;
import com.obmenia.sdk.utils.IsFastClickUtils;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.net.URLDecoder;
import java.util.List;
import java.util.Map;

/** Login and logout on a channel other than the official one: the Xiaomi stand-in, then `extLogin`. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ChannelLoginTest.ChannelApp.class)
public class ChannelLoginTest {

    /** The game as a channel build: BUER_CHANNELID 7. */
    public static class ChannelApp extends BeApplication {
        @Override
        public void onCreate() {
            // Set before super.onCreate so the metadata already holds channel 7 when
            // BeApplication's own startup runs.
            shadowOf(getPackageManager()).getInternalMutablePackageInfo(getPackageName()).applicationInfo.metaData
                    .putString("BUER_CHANNELID", "7");
            super.onCreate();
        }
    }

    @BeforeClass
    public static void startServer() {
        Host.server();
    }

    private static ExampleGameActivity loginOnChannel() {
        ExampleGameActivity game = Host.game();
        assertEquals("init:1", game.results.get(0));
        IsFastClickUtils.reset(); // the clock restarts with each test; the last test's tap is not a repeat
        BeApi.getInstance().login(game);
        Host.await(() -> game.results.size() > 1);
        return game;
    }

    @Test
    public void channelLoginEndsInTheServersUserAndLogoutIn8() throws Exception {
        ExampleGameActivity game = loginOnChannel();
        List<Map<String, Object>> ext = Host.server().received("api:extLogin");
        // The channel uid travels as URL-encoded JSON in the extension field of the last extLogin
        // request; the server names the account ch<mtype>_<uid>, so with mtype 7 and uid abc the
        // expected result is login:4:ch7_abc.
        String uid = (String) new JSONObject(URLDecoder.decode((String) ext.get(ext.size() - 1).get("extension"), "UTF-8")).get("uid");
        assertEquals("7", Host.server().received("login:login").get(0).get("mtype"));
        assertEquals("login:4:ch7_" + uid, game.results.get(1));
        assertNotNull(game.user.getUserID());

        // On a channel, logout must not reach the server's unlogin route: the count before and
        // after has to stay the same.
        int unlogins = Host.server().received("api:unlogin").size();
        BeApi.getInstance().logout(game);
        Host.await(() -> game.results.size() > 2);
        assertEquals("logout:8", game.results.get(2));
        assertEquals(unlogins, Host.server().received("api:unlogin").size());
    }

    @Test
    public void extLoginRefusedEndsIn5() {
        Host.server().setRefuseExtLogin(true);
        try {
            ExampleGameActivity game = loginOnChannel();
            // A refused extLogin gives result 5 with no user, and the fragment tagged onAuthResult
            // stays added.
            assertEquals("login:5:null", game.results.get(1));
            assertTrue(Host.fragment(game, "onAuthResult").isAdded());
        } finally {
            Host.server().setRefuseExtLogin(false);
        }
    }
}
