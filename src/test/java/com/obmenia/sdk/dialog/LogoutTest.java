/*
 * Tests the ways a session ends in the example game: BeApi.logout, the user center's row 4, the
 * account dialog's unsubscribe entry, and account deletion through BeApi.destroyAccount. newPlayer
 * registers and logs in an account with the fixed password. awaitLogout checks the shared end
 * state: the game's last result is "logout:8", the saved USER preference and the SDK user name are
 * empty, and the float view is hidden. The deletion dialogs reuse one tag, so dialogText waits for
 * a fragment other than the one already read.
 */
package com.obmenia.sdk.dialog;

import static org.junit.Assert.*;

import android.app.Fragment;
import android.widget.*;

import com.obmenia.BeSdk;
import com.obmenia.example.ExampleGameActivity;
import com.obmenia.example.Host;
import com.obmenia.sdk.BeApi;
import com.obmenia.sdk.floatView.FloatView;
import com.obmenia.sdk.utils.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Logout, the account dialog's 注销 and account deletion. */
@RunWith(RobolectricTestRunner.class)
public class LogoutTest {

    @BeforeClass
    public static void startServer() {
        Host.server();
    }

    private static void login(ExampleGameActivity game, String uname) {
        Host.loginByAccount(game, uname, "pass01");
    }

    private static ExampleGameActivity newPlayer(String uname) {
        ExampleGameActivity game = Host.game();
        Host.server().addAccount(uname, "pass01", null);
        login(game, uname);
        return game;
    }

    private static void userCenterItem(ExampleGameActivity game, int item) {
        FloatView.getInstance().getContentView().findViewById(RUtils.addRInfo("id", "img_floatwindows")).performClick();
        ((ListView) Host.view(Host.fragment(game, "userCenterDialog"), "buer_user_center_lv")).performItemClick(null, item, item);
    }

    private static void awaitLogout(ExampleGameActivity game) {
        Host.await(() -> game.results.get(game.results.size() - 1).equals("logout:8"));
        // The default "x" differs from the expected "", so this fails if the key is missing rather
        // than cleared.
        assertEquals("", SPUtils.get(game, "USER", "x"));
        assertEquals("", BeSdk.getInstance().getUser().getUsername());
        assertFalse(FloatView.getInstance().isShowing());
    }

    /** The CommonDialog shown under the tag, other than the one given. */
    private static String dialogText(ExampleGameActivity game, Fragment not) {
        Host.await(() -> {
            Fragment f = game.getFragmentManager().findFragmentByTag("onAuthResult");
            // Each deletion dialog takes the same tag; a fragment passed as "not" is skipped until
            // a new one with a created view replaces it, and null accepts the first.
            return f != null && f != not && f.getView() != null;
        });
        return ((TextView) Host.view(game.getFragmentManager().findFragmentByTag("onAuthResult"), "buer_tv_dialog_content")).getText().toString();
    }

    @Test
    public void logoutFromTheGameAndFromTheUserCenter() {
        ExampleGameActivity game = newPlayer("lo01");
        // A baseline count, so the last check can expect exactly two more unlogin requests, one
        // per logout.
        int unlogins = Host.server().received("api:unlogin").size();
        assertNotEquals("", SPUtils.get(game, "USER", ""));
        BeApi.getInstance().logout(game);
        awaitLogout(game);

        login(game, "lo01");
        // Row 4 of the user center logs out directly, and the user center itself must be gone
        // afterwards.
        userCenterItem(game, 4);
        awaitLogout(game);
        assertNull(game.getFragmentManager().findFragmentByTag("userCenterDialog"));
        assertEquals(unlogins + 2, Host.server().received("api:unlogin").size());
    }

    @Test
    public void unsubscribeInTheAccountDialogLogsOut() {
        ExampleGameActivity game = newPlayer("lo02");
        userCenterItem(game, 0);
        Fragment account = Host.fragment(game, "accountDialog");
        // Opening the account dialog is followed by loginInitConfig and accountUp requests,
        // awaited before their parameters are read.
        Host.await(() -> !Host.server().received("api:loginInitConfig").isEmpty() && !Host.server().received("api:accountUp").isEmpty());
        assertEquals("lo02", Host.server().received("api:loginInitConfig").get(0).get("uname"));
        assertEquals("1", Host.server().received("api:accountUp").get(0).get("type"));
        // Unsubscribe in the account dialog ends in the same logged-out state as logout, and the
        // user center closes after it.
        Host.click(account, "buer_tv_unsubscribe");
        awaitLogout(game);
        Host.await(() -> game.getFragmentManager().findFragmentByTag("userCenterDialog") == null);
    }

    @Test
    public void destroyAccountLogsOutRunsTheGamesRunnableAndWarnsAtTheNextLogin() {
        ExampleGameActivity game = newPlayer("lo03");
        boolean[] ran = {false};
        BeApi.getInstance().destroyAccount(game, () -> ran[0] = true);
        assertEquals("注销后账号数据将无法恢复，确定注销吗？", dialogText(game, null));
        Fragment ask = game.getFragmentManager().findFragmentByTag("onAuthResult");
        Host.click(ask, "buer_tv_dialog_right");
        awaitLogout(game);
        assertEquals("注销申请已提交，期间登录将撤销申请", dialogText(game, ask));
        Fragment done = game.getFragmentManager().findFragmentByTag("onAuthResult");
        // The game's runnable has not run at logout; it runs only when the player taps the left
        // button of the second dialog.
        assertFalse(ran[0]);
        Host.click(done, "buer_tv_dialog_lift");
        assertTrue(ran[0]);

        login(game, "lo03");
        // Logging in again withdraws the deletion request, and a third dialog says so.
        assertEquals("您的账号注销申请已撤销", dialogText(game, done));
    }
}
