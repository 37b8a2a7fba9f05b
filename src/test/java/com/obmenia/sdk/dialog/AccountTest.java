/*
 * Drives the account dialog of a logged-in example game under Robolectric, reaching it by tapping
 * the float button and then row 0 of the user center. Each test adds an account on the shared
 * server from Host.server() and logs in with it. It then walks one flow, checking every validation
 * toast before it gives the valid input. codeFor runs the SMS-code exchange and changePhone opens
 * the change-phone dialog; both work on fragments already looked up by tag. Each test uses its own
 * account name and phone number, because the server is started once for the whole class.
 */
package com.obmenia.sdk.dialog;

import static com.obmenia.example.Host.clickToToast;
import static com.obmenia.example.Host.type;
import static org.junit.Assert.*;

import android.app.*;
import android.view.*;
import android.widget.*;

import com.obmenia.AuthenticationCallback;
import com.obmenia.example.ExampleGameActivity;
import com.obmenia.example.Host;
import com.obmenia.sdk.BeApi;
import com.obmenia.sdk.floatView.FloatView;
import com.obmenia.sdk.model.FcmData;
import com.obmenia.sdk.net.status.BaseInfo;
import com.obmenia.sdk.utils.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.*;

/** The account dialog: real name, phone binding and change, account upgrade. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * Runs once before any test; every later Host.server() call is used to seed accounts and read
     * the codes it sent.
     */
    @BeforeClass
    public static void startServer() {
        Host.server();
    }

    private static void login(ExampleGameActivity game, String uname, String pwd) {
        Host.loginByAccount(game, uname, pwd);
    }

    private static Fragment accountDialog(ExampleGameActivity game) {
        // Taps the float view's button, then picks user-center row 0, the entry this class opens
        // the account dialog through; the dialog is then fetched by its tag.
        FloatView.getInstance().getContentView().findViewById(RUtils.addRInfo("id", "img_floatwindows")).performClick();
        ((ListView) Host.view(Host.fragment(game, "userCenterDialog"), "buer_user_center_lv")).performItemClick(null, 0, 0);
        return Host.fragment(game, "accountDialog");
    }

    private static String text(Fragment f, String id) {
        return ((TextView) Host.view(f, id)).getText().toString();
    }

    /** Asks for a code, submits a wrong one, then types the right one. */
    private static void codeFor(Fragment f, String getCode, String submit, String phone) {
        // Leaves the correct code typed but not submitted; the caller clicks submit itself and
        // checks the success toast.
        clickToToast(f, getCode, "验证码已发送");
        String code = Host.server().lastCode(phone);
        // Picks a code that can never match: if the server's code is "000000" it types "111111",
        // otherwise "000000", so the wrong-code toast is always reached first.
        type(f, "buer_et_input_code", "000000".equals(code) ? "111111" : "000000");
        clickToToast(f, submit, "验证码错误");
        type(f, "buer_et_input_code", code);
    }

    @Test
    public void realNameMakesTheSessionAdultAndCallsTheGame() {
        ExampleGameActivity game = Host.game();
        // A one-element array lets the anonymous callback store the info the assertions read
        // later, and onFail fails the test at once.
        FcmData.FcmDataInfo[] got = {null};
        // The callback is registered before login, so it is already in place when real-name
        // verification succeeds several steps later.
        BeApi.getInstance().authentication(new AuthenticationCallback() {
            @Override public void onSuccess(FcmData.FcmDataInfo info) { got[0] = info; }
            @Override public void onFail() { fail(); }
        });
        Host.server().addAccount("ac01", "pass01", null);
        login(game, "ac01", "pass01");
        Fragment account = accountDialog(game);
        Host.click(account, "buer_tv_registration");
        Fragment a = Host.fragment(game, "authenticationDialog");
        // Submitting with nothing typed yields the missing-name toast, so the name is checked
        // before the ID.
        clickToToast(a, "buer_btn_submit", "请输入真实姓名");
        // The first ID has 14 digits against the 18 of the later valid one, and it draws the
        // wrong-identity toast.
        type(a, "buer_et_authentication", "张三", "buer_et_input_id", "11010119900101");
        clickToToast(a, "buer_btn_submit", "身份信息有误");
        type(a, "buer_et_input_id", "110101199001011234");
        clickToToast(a, "buer_btn_submit", "认证成功");

        // Success is checked twice: on the global session info and on the info passed to the
        // game's callback.
        assertEquals(1, BaseInfo.gSessionObj.getInfo().getAdult());
        assertEquals(1, BaseInfo.gSessionObj.getInfo().getFcm());
        assertEquals(1, got[0].getAdult());
        assertEquals(1, got[0].getSex());
        // A second tap on the same entry after success only shows the toast saying verification is
        // already done.
        clickToToast(account, "buer_tv_registration", "该账户已完成实名验证");
    }

    @Test
    public void upgradeAsksForAPhoneThenGivesANewAccountThatLogsIn() throws Exception {
        ExampleGameActivity game = Host.game();
        Host.server().addAccount("ac02", "pass01", null);
        Host.server().setUpgradable("ac02");
        login(game, "ac02", "pass01");
        Fragment account = accountDialog(game);
        // With no phone bound, the entry reads as "bind phone"; the third test sees the "change
        // phone" label for an account that has one.
        assertEquals("绑定手机", text(account, "buer_tv_binding_phone"));
        // The upgrade entry becomes visible some time after the dialog shows, so its visibility is
        // polled.
        Host.await(() -> Host.view(account, "buer_tv_account_upgrade").getVisibility() == View.VISIBLE);
        Host.click(account, "buer_tv_account_upgrade");
        Fragment hint = Host.fragment(game, "accountUpgradeHintDialog");
        assertEquals("升级账号前请先绑定手机号", text(hint, "buer_tv_dialog_content"));
        // Confirming the hint leads to the bind-phone dialog, not to the upgrade dialog.
        Host.click(hint, "buer_tv_dialog_right");

        Fragment b = Host.fragment(game, "bindingPhoneDialog");
        clickToToast(b, "buer_btn_get_code", "请输入手机号码");
        type(b, "buer_account_phone", "13900000002");
        clickToToast(b, "buer_btn_bind_phone", "请输入验证码");
        codeFor(b, "buer_btn_get_code", "buer_btn_bind_phone", "13900000002");
        clickToToast(b, "buer_btn_bind_phone", "手机绑定成功");

        // With a phone now bound, the same entry opens the upgrade dialog itself.
        Host.click(account, "buer_tv_account_upgrade");
        Fragment u = Host.fragment(game, "accountUpgradeDialog");
        clickToToast(u, "buer_btn_upgrade_account", "请输入账号");
        type(u, "buer_account_input_account", "up02", "buer_et_ungraccount_password", "uppass");
        clickToToast(u, "buer_btn_upgrade_account", "请输入手机验证码");
        clickToToast(u, "buer_btn_getverificationcode", "验证码已发送");
        type(u, "buer_verificationcode_input", Host.server().lastCode("13900000002"));
        Thread.sleep(300); // past the double-click guard
        Host.click(u, "buer_btn_upgrade_account");
        // After the upgrade, the player is sent back to login and the game records "logout:8"; the
        // new credentials must then log in.
        Host.click(Host.fragment(game, "logoutAfterUpdataAccountDialog"), "buer_tv_back_login");
        Host.await(() -> game.results.contains("logout:8"));
        login(game, "up02", "uppass");
    }

    @Test
    public void changeBoundPhoneShowsTheNewPhone() {
        ExampleGameActivity game = Host.game();
        // The third argument binds a phone to the account from the start.
        Host.server().addAccount("ac03", "pass01", "13900000003");
        login(game, "ac03", "pass01");
        Fragment account = accountDialog(game);
        assertEquals("换绑手机", text(account, "buer_tv_binding_phone"));
        Fragment c = changePhone(game, account, "13900000003");
        clickToToast(c, "buer_btn_bind_phone", "请输入验证码");
        codeFor(c, "buer_btn_get_code", "buer_btn_bind_phone", "13900000003");
        // Once the old phone is verified, the same dialog switches its title to "bind new phone"
        // and reuses its fields for the new number.
        clickToToast(c, "buer_btn_bind_phone", "手机号验证成功");

        assertEquals("绑定新手机", text(c, "buer_tv_top_title"));
        type(c, "buer_account_phone", "13900000004");
        clickToToast(c, "buer_btn_get_code", "验证码已发送");
        type(c, "buer_et_input_code", Host.server().lastCode("13900000004"));
        clickToToast(c, "buer_btn_bind_phone", "手机绑定成功");
        // Waits for the dialog to close, so changePhone finds a new instance rather than the old
        // one.
        Host.await(() -> game.getFragmentManager().findFragmentByTag("ChangePhoneDialog") == null);
        // Reopening must show the new number, which proves the binding took.
        changePhone(game, account, "13900000004");
    }

    /** Opens the change-phone dialog and waits for the bound phone it shows. */
    private static Fragment changePhone(ExampleGameActivity game, Fragment account, String phone) {
        Host.click(account, "buer_tv_binding_phone");
        Fragment c = Host.fragment(game, "ChangePhoneDialog");
        // The phone field is filled only after the dialog shows, so its text is polled until it
        // matches.
        Host.await(() -> phone.equals(text(c, "buer_account_phone")));
        return c;
    }
}
