/*
 * Tests changing the password from the account dialog and resetting a forgotten one by SMS from
 * the login screen. loginScreen starts BeApi.login, switches from the phone-code dialog to the
 * account login dialog, and ticks the agreement box. login types the credentials, taps, and
 * returns the first game result the tap produced. The tests expect "login:4:<name>" after a good
 * login and "login:5:null" after a refused one. Each step checks its validation toast before the
 * valid input is given.
 */
package com.obmenia.sdk.dialog;

import static com.obmenia.example.Host.clickToToast;
import static com.obmenia.example.Host.type;
import static org.junit.Assert.*;

import android.app.Fragment;
import android.widget.*;

import com.obmenia.example.ExampleGameActivity;
import com.obmenia.example.Host;
import com.obmenia.sdk.BeApi;
import com.obmenia.sdk.floatView.FloatView;
import com.obmenia.sdk.utils.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Changing the password in the account dialog, and resetting a forgotten one from the login screen. */
@RunWith(RobolectricTestRunner.class)
public class PasswordTest {

    @BeforeClass
    public static void startServer() {
        Host.server();
    }

    private static Fragment loginScreen(ExampleGameActivity game) {
        IsFastClickUtils.reset(); // the clock starts again with each test
        BeApi.getInstance().login(game);
        Host.click(Host.fragment(game, "loginByPhoneCodeDialog"), "buer_tv_login_other");
        Fragment d = Host.fragment(game, "logindialog");
        ((CheckBox) Host.view(d, "buer_cb_accept_agreement")).setChecked(true);
        return d;
    }

    /** Logs in on the login screen; the game's result. */
    private static String login(ExampleGameActivity game, Fragment d, String uname, String pwd) {
        type(d, "buer_et_account_login_account", uname, "buer_et_account_login_password", pwd);
        // The result count is taken before the tap, so the returned entry is the one this tap
        // added, even when the list already holds earlier logins and logouts.
        int n = game.results.size();
        Host.click(d, "buer_btn_login_account");
        Host.await(() -> game.results.size() > n);
        return game.results.get(n);
    }

    @Test
    public void changedPasswordLogsInAndTheOldOneNoLonger() throws Exception {
        ExampleGameActivity game = Host.game();
        Host.server().addAccount("pw01", "old111", null);
        assertEquals("login:4:pw01", login(game, loginScreen(game), "pw01", "old111"));
        FloatView.getInstance().getContentView().findViewById(RUtils.addRInfo("id", "img_floatwindows")).performClick();
        ((ListView) Host.view(Host.fragment(game, "userCenterDialog"), "buer_user_center_lv")).performItemClick(null, 0, 0);
        Host.click(Host.fragment(game, "accountDialog"), "buer_change_psd");
        Fragment c = Host.fragment(game, "changePsdDialog");

        // An empty form draws the "enter the old password" toast first.
        clickToToast(c, "buer_btn_login_account", "请输入原密码");
        // The new password and its repeat differ, so the mismatch toast appears even though the
        // old password is right.
        type(c, "buer_old_psd", "old111", "buer_new_psd", "new222", "buer_again_new_psd", "new333");
        clickToToast(c, "buer_btn_login_account", "您两次输入的密码不一致!");
        // Only the old-password and repeat fields are retyped; the new field keeps "new222".
        type(c, "buer_old_psd", "wrong", "buer_again_new_psd", "new222");
        clickToToast(c, "buer_btn_login_account", "原密码错误");
        Thread.sleep(300); // past the double-click guard
        type(c, "buer_old_psd", "old111");
        clickToToast(c, "buer_btn_login_account", "修改密码成功");
        // After the change the player is sent back to login, and the game records "logout:8".
        Host.click(Host.fragment(game, "TwLogoutAfterUpdataAccountDialog"), "buer_tv_back_login");
        Host.await(() -> game.results.contains("logout:8"));

        Fragment d = loginScreen(game);
        // The same login dialog serves both attempts: the old password is now refused, and the new
        // one logs in.
        assertEquals("login:5:null", login(game, d, "pw01", "old111"));
        assertEquals("login:4:pw01", login(game, d, "pw01", "new222"));
    }

    @Test
    public void forgottenPasswordIsResetWithAnSmsCode() {
        ExampleGameActivity game = Host.game();
        Host.server().addAccount("pw02", "old111", "13800000002");
        Fragment d = loginScreen(game);
        Host.click(d, "buer_login_forget_password");
        Fragment f = Host.fragment(game, "forgetPsdDialog");
        // With no user name typed, asking for a code draws the missing-name toast.
        clickToToast(f, "buer_btn_get_code", "请输入用户名");
        type(f, "buer_input_account", "pw02", "buer_input_phone", "13800000002");
        clickToToast(f, "buer_btn_get_code", "验证码已发送");
        clickToToast(f, "buer_btn_bind_phone", "请输入验证码");
        String code = Host.server().lastCode("13800000002");
        // Types a code that can never match, "111111" if the real one is "000000", otherwise
        // "000000", to reach the wrong-code toast.
        type(f, "buer_et_input_code", "000000".equals(code) ? "111111" : "000000");
        clickToToast(f, "buer_btn_bind_phone", "验证码错误");
        type(f, "buer_et_input_code", code);
        // With the right code, the tap opens the set-password dialog; no toast is checked here.
        Host.click(f, "buer_btn_bind_phone");

        Fragment s = Host.fragment(game, "setPsdDialog");
        type(s, "buer_input_newpsd", "new222", "buer_input_newpsd_again", "new333");
        clickToToast(s, "buer_btn_set_psd", "您两次输入的密码不一致!");
        type(s, "buer_input_newpsd_again", "new222");
        clickToToast(s, "buer_btn_set_psd", "密码重置成功");
        // The forgot-password dialog closes after the reset, leaving login dialog d on screen for
        // the final login.
        Host.await(() -> game.getFragmentManager().findFragmentByTag("forgetPsdDialog") == null);
        assertEquals("login:4:pw02", login(game, d, "pw02", "new222"));
    }
}
