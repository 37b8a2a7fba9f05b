/*
 * Checks what the SDK sends after a login, against the server's recorded requests. It covers the
 * role data from submitExtendData on the report route with its sign, heartbeats as the main looper
 * is advanced 60 seconds at a time, and the real-name notice those heartbeats open. It also covers
 * the stop of heartbeats after logout, how the notice handles prompts read with no session, and an
 * errorLog entry for an unreadable version_check reply. Heartbeats are switched on once for the
 * class in @BeforeClass, and the tests advance virtual looper time instead of waiting in real
 * time.
 */
package com.obmenia.logreport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Fragment;
import android.widget.TextView;

import com.obmenia.UserExtraData;
import com.obmenia.example.ExampleGameActivity;
import com.obmenia.example.Host;
import com.obmenia.sdk.BeApi;
import com.obmenia.sdk.dialog.AuthenticationNoticeDialog;
import com.obmenia.sdk.net.status.BaseInfo;
import com.obmenia.sdk.net.utilss.MD5;
import com.obmenia.standin.StandInServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.Map;
import java.util.concurrent.TimeUnit;

/** Role report, heartbeats to reporters loaded by name, and the error log. One init per test that logs in (initSDK allows 3). */
@RunWith(RobolectricTestRunner.class)
public class ReportTest {

    @BeforeClass
    public static void startServer() {
        Host.server().setUseHeart(1); // read from `update` as the application is created
    }

    /** SMS-code login, the SDK's first screen. */
    private static void login(ExampleGameActivity game, String phone) {
        Host.loginBySms(game, phone);
    }

    /**
     * String.valueOf turns a missing key into the text null instead of throwing.
     */
    private static String s(Map<String, Object> p, String k) {
        return String.valueOf(p.get(k));
    }

    @Test
    public void roleDataArrivesAtTheReportRouteWithItsSign() {
        ExampleGameActivity game = Host.game();
        login(game, "13800000001");
        // Every field gets its own value, so the joined string below shows any field sent under
        // the wrong key.
        UserExtraData d = new UserExtraData();
        d.setDataType(2);
        d.setEventType("createRole");
        d.setServerID("s1");
        d.setServerName("一区");
        d.setRoleID("r100");
        d.setRoleName("勇者");
        d.setRoleLevel("12");
        d.setMoneyNum("50");
        d.setRoleCreateTime(1700000000L);
        d.setPower(3200);
        d.setOccupationName("法师");
        d.setSex("1");
        d.setVip(2);
        d.setAdditionalParameters("{\"guild\":\"g1\"}");
        BeApi.getInstance().submitExtendData(game, d);
        Host.await(() -> !Host.server().received("report").isEmpty());

        Map<String, Object> p = Host.server().received("report").get(0);
        assertEquals(game.user.getUserID(), s(p, "userid"));
        assertEquals(game.user.getUsername(), s(p, "uname"));
        // Joining all the fields into one string reports every mismatch in a single failure
        // message.
        assertEquals("2|createRole|s1|一区|r100|勇者|12|50|1700000000|3200|法师|1|2|{\"guild\":\"g1\"}",
                String.join("|", s(p, "dataType"), s(p, "event_type"), s(p, "serverID"), s(p, "serverName"), s(p, "roleID"),
                        s(p, "roleName"), s(p, "roleLevel"), s(p, "moneyNum"), s(p, "role_create_time"), s(p, "fight"),
                        s(p, "role_career"), s(p, "role_sex"), s(p, "vip_level"), s(p, "additional_parameters")));
        // The sign is the MD5 of 1001, the request's own time parameter and YOUR_SIGN_KEY, joined
        // in that order.
        assertEquals(MD5.getMD5String("1001" + s(p, "time") + "YOUR_SIGN_KEY"), s(p, "sign"));
    }

    @Test
    public void heartbeatsAfterLoginOpenTheRealNameNoticeAndStopAtLogout() throws Exception {
        StandInServer server = Host.server();
        ExampleGameActivity game = Host.game();
        login(game, "13800000002");
        // No heartbeat arrives right after login, because the first one needs virtual time to
        // pass.
        assertTrue(server.received("heart").isEmpty());

        // Advances 60 seconds of virtual time so a scheduled heartbeat becomes due; the request
        // itself is then awaited in real time.
        ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
        Host.await(() -> server.received("heart").size() == 1);
        assertEquals(game.user.getUsername(), s(server.received("heart").get(0), "uname"));
        Fragment notice = Host.fragment(game, "authenticationNoticeDialog");
        assertEquals("根据国家规定，游戏用户需进行实名认证",
                Host.<TextView>view(notice, "buer_txt_authentication_content").getText().toString());
        // Dismisses the notice with its wait button before time is advanced again.
        Host.click(notice, "btn_wait_autonym");

        ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
        Host.await(() -> server.received("heart").size() == 2);

        BeApi.getInstance().logout(game);
        Host.await(() -> game.results.contains("logout:8"));
        // After logout, 120 seconds of virtual time would cover two more heartbeats. The sleep and
        // the final idle let any request already under way reach the server before the count is
        // checked.
        ShadowLooper.idleMainLooper(120, TimeUnit.SECONDS);
        Thread.sleep(500);
        ShadowLooper.idleMainLooper();
        assertEquals(2, server.received("heart").size());
    }

    @Test
    public void promptsReadWithNoSessionShowTheNoticeOnlyWithButtons() {
        // With no session object, the notice can only be opened from the prompt text itself.
        BaseInfo.gSessionObj = null;
        Activity act = Robolectric.buildActivity(Activity.class).setup().get();
        // A prompt without sm_buttons returns false, even though is_sm_pop is 1.
        assertFalse(AuthenticationNoticeDialog.openFCM(act, "{\"ret\":100002,\"info\":{\"use_heart\":0,\"is_sm_pop\":1,\"sm_message\":\"m\"}}"));
        AuthenticationNoticeDialog.openFCM(act, "{\"ret\":100002,\"info\":{\"is_sm_pop\":1,\"sm_message\":\"m\",\"sm_buttons\":[\"btn_wait_autonym\"]}}");
        act.getFragmentManager().executePendingTransactions();
        // Clicking the button that the second prompt named fails here if the fragment or its view
        // is missing.
        Host.click(act.getFragmentManager().findFragmentByTag("authenticationNoticeDialog"), "btn_wait_autonym");
    }

    @Test
    public void anUnreadableReplyGoesToTheErrorLog() {
        Host.server().garble("api:version_check"); // asked at init
        try {
            Host.game();
            // Other routes may also log errors, so only an entry whose control is version_check
            // ends the wait.
            Host.await(() -> Host.server().received("errorLog").stream().anyMatch(p -> "version_check".equals(p.get("control"))));
        } finally {
            Host.server().garble(null);
        }
        Map<String, Object> p = Host.server().received("errorLog").stream()
                .filter(e -> "version_check".equals(e.get("control"))).findFirst().get();
        // The entry carries the request's url, and its content holds the error status text of the
        // garbled reply.
        assertTrue(s(p, "url").contains("/sdk/api"));
        assertTrue(s(p, "content").contains("502 Bad Gateway"));
    }
}
