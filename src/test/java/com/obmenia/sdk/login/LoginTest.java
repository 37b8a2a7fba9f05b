/*
 * Runs each login path of the SDK end to end: the example game asks BeApi for login, the test
 * fills in and clicks dialog fragments found by their tags, and the server's replies decide the
 * entries in the game's results list, written as login:code:account. Static SDK state is reset
 * before every test, and the ConnectSDK init counter is set to zero for each new game, because
 * both outlive the application of a single test. Accounts are added to the shared server under
 * names that differ between tests. The checks read results, stored preferences, toasts and the
 * requests the server recorded.
 */
package com.obmenia.sdk.login;

import static com.obmenia.example.Host.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obmenia.connect.ConnectSDK;
import com.obmenia.example.ExampleGameActivity;
import com.obmenia.example.Host;
import com.obmenia.sdk.BeApi;
import com.obmenia.sdk.LoginControl;
import com.obmenia.sdk.activity.CommonWebActivity;
import com.obmenia.sdk.login.LoginByPhoneNunView;
import com.obmenia.sdk.login.dialog.RegisterQuickView_tencent;
import com.obmenia.sdk.net.status.BaseInfo;
import com.obmenia.sdk.utils.IsFastClickUtils;
import com.obmenia.sdk.utils.LoginInfoUtils;
import com.obmenia.sdk.utils.RUtils;
import com.obmenia.sdk.utils.SPUtils;
import com.obmenia.standin.StandInServer;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/** The official login screens, each driven from the example game against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    /**
     * The SMS code test uses this number; other tests use their own numbers, so the codes and
     * accounts the server records never overlap.
     */
    private static final String PHONE = "13800000001";

    @BeforeClass
    public static void startServer() {
        Host.server();
    }

    @Before
    public void fresh() {
        // Static SDK state outlives each test's application: the session and the double-click guard.
        BaseInfo.gSessionObj = null;
        // Without this reset, a click soon after the previous test's click could be dropped as a
        // repeat.
        IsFastClickUtils.reset();
    }

    /** A new game; ConnectSDK inits at most three times a process. */
    private static ExampleGameActivity newGame() throws Exception {
        // The counter is private, so it is reached by reflection; setting it to 0 before every
        // Host.game() keeps later tests from running past the limit.
        Field f = ConnectSDK.class.getDeclaredField("initCallCount");
        f.setAccessible(true);
        ((AtomicInteger) f.get(ConnectSDK.getInstance())).set(0);
        return Host.game();
    }

    /** A new game whose login was asked for. */
    private static ExampleGameActivity login() throws Exception {
        ExampleGameActivity game = newGame();
        // Asking for login shows the first login screen; the tests then find that screen by its
        // fragment tag.
        BeApi.getInstance().login(game);
        return game;
    }

    private static void tick(Fragment f) {
        // The submit buttons refuse to act until this box is ticked, as
        // screensRefuseEmptyFieldsAndAnUntickedAgreement shows.
        Host.<CheckBox>view(f, "buer_cb_accept_agreement").setChecked(true);
    }

    private static void awaitResult(ExampleGameActivity game, String result) {
        // In the tests below the entries read login:4:<account> on success, login:5:null on
        // failure and login:6:null on cancel.
        Host.await(() -> game.results.contains(result));
    }

    /** The phone screen's 其它登录 leads to the account panel of the login dialog. */
    private static Fragment loginDialog(Activity game) {
        Host.click(Host.fragment(game, "loginByPhoneCodeDialog"), "buer_tv_login_other");
        return Host.fragment(game, "logindialog");
    }

    private static String errorShown(Activity game) {
        // The failure dialog has the tag onAuthResult, and its content text carries the server's
        // message.
        return Host.<TextView>view(Host.fragment(game, "onAuthResult"), "buer_tv_dialog_content").getText().toString();
    }

    @Test
    public void newsThenSmsCodeLogin() throws Exception {
        StandInServer s = Host.server();
        // With news turned on, the notice page is shown first and can be found by its URL as the
        // tag; news is turned off right away so later tests don't get it.
        s.setNewsShow(true);
        ExampleGameActivity game = login();
        Host.fragment(game, s.baseUrl() + "/html/notice.html");
        s.setNewsShow(false);
        Fragment f = Host.fragment(game, "loginByPhoneCodeDialog");
        type(f, "buer_phonenum_input", PHONE);
        Host.click(f, "buer_btn_getverificationcode");
        // Waiting for the code button to become disabled gives the code request time to reach the
        // server, so lastCode(PHONE) returns a value.
        Host.await(() -> !Host.view(f, "buer_btn_getverificationcode").isEnabled());
        type(f, "buer_verificationcode_input", s.lastCode(PHONE));
        tick(f);
        Host.click(f, "buer_btn_login_phonenum");
        // A phone account is named m plus the number, e.g. m13800000001, and that same name is
        // stored in the USER preference.
        awaitResult(game, "login:4:m" + PHONE);
        assertTrue(((String) SPUtils.get(game, "USER", "")).contains("m" + PHONE));
    }

    @Test
    public void aLoginWithoutTheFlagObjectGoesOnToThePermissions() throws Exception {
        // The server answers without the login flag object while this is set; the finally block
        // sets it back, because the server is shared by all tests.
        Host.server().setNoLoginFlag(true);
        try {
            ExampleGameActivity game = newGame();
            Host.loginBySms(game, "13800000021");
            // The last step of a login: the permissions of buer_permission.json are asked for.
            Host.await(() -> shadowOf(game).peekNextStartedActivity() != null);
            // The permission request appears as a started activity with the REQUEST_PERMISSIONS
            // action.
            assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(game).getNextStartedActivity().getAction());
        } finally {
            Host.server().setNoLoginFlag(false);
        }
    }

    @Test
    public void theAgreementPageBlocksPlainContentAndOutlivesADownloadNoAppTakes() throws Exception {
        ExampleGameActivity game = login();
        // Tapping the agreement text opens a CommonWebActivity rather than a dialog.
        Host.click(Host.fragment(game, "loginByPhoneCodeDialog"), "buer_tv_accept_agreement");
        Intent page = shadowOf(game).getNextStartedActivity();
        assertEquals(CommonWebActivity.class.getName(), page.getComponent().getClassName());
        CommonWebActivity web = Robolectric.buildActivity(CommonWebActivity.class, page).setup().get();
        // On this page the WebView is the first child of buer_ll_blank_view.
        WebView view = (WebView) ((ViewGroup) web.findViewById(RUtils.addRInfo("id", "buer_ll_blank_view"))).getChildAt(0);
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, view.getSettings().getMixedContentMode());
        // With checkActivities(true), starting an activity that nothing resolves throws, so the
        // download intent finds no app to open it.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true); // no app here opens a download
        shadowOf(view).getDownloadListener().onDownloadStart(Host.server().baseUrl() + "/game.apk", "", "", "application/vnd.android.package-archive", 1);
        // The page has to handle that failure and stay open.
        assertFalse(web.isFinishing());
    }

    @Test
    public void loginViewsBuiltFromALayoutHoldTheirScreens() throws Exception {
        ExampleGameActivity game = login();
        AttributeSet attrs = Robolectric.buildAttributeSet().build();
        // The views are built straight from an empty attribute set, outside any dialog, as a
        // layout would inflate them.
        LoginByPhoneNunView phone = new LoginByPhoneNunView(game, attrs);
        ((EditText) phone.findViewById(RUtils.addRInfo("id", "buer_phonenum_input"))).setText("13800000041");
        phone.findViewById(RUtils.addRInfo("id", "buer_btn_getverificationcode")).performClick();
        // The code button of the standalone view still sends its request: the server records a
        // code for that number.
        Host.await(() -> Host.server().lastCode("13800000041") != null);
        EditText name = new RegisterQuickView_tencent(game, attrs).findViewById(RUtils.addRInfo("id", "buer_account_login_account"));
        // The quick register view fills in a generated account name on its own.
        Host.await(() -> name.length() > 0);
    }

    @Test
    public void accountAndPasswordLoginRemembersTheAccount() throws Exception {
        Host.server().addAccount("alice", "alice123", null);
        ExampleGameActivity game = login();
        Fragment f = loginDialog(game);
        type(f, "buer_et_account_login_account", "alice");
        type(f, "buer_et_account_login_password", "alice123");
        tick(f);
        Host.click(f, "buer_btn_login_account");
        awaitResult(game, "login:4:alice");
        // The account is remembered in three places: the first entry of the stored login list, the
        // buer_account string key and the USER preference.
        assertEquals("alice", LoginInfoUtils.getLoginInfoFormStorage(game).get(0).getU());
        assertEquals("alice", RUtils.getStringKeyForValue(game, "buer_account"));
        assertTrue(((String) SPUtils.get(game, "USER", "")).contains("alice"));
    }

    @Test
    public void pickARememberedAccount() throws Exception {
        Host.server().addAccount("bob", "bob12345", null);
        Host.server().addAccount("ivy", "ivy12345", null);
        ExampleGameActivity game = login();
        // Stored as ivy and then bob; the select dialog shows bob, the last one added, in its
        // account field.
        LoginInfoUtils.addLoginInfoToStorage(game, "ivy", "ivy12345", true);
        LoginInfoUtils.addLoginInfoToStorage(game, "bob", "bob12345", true);
        Host.click(Host.fragment(game, "loginByPhoneCodeDialog"), "buer_img_goto_select_acc");
        Fragment f = Host.fragment(game, "selectAccDialog");
        assertEquals("bob", Host.<EditText>view(f, "buer_et_account_login_account").getText().toString());
        Host.click(f, "buer_account_login_more"); // the list shows both rows and closes unpicked
        // 100 ms lets the popup list open; it is then dismissed with no row picked, so the field
        // still holds bob.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().dismiss();
        tick(f);
        Host.click(f, "buer_btn_login_account");
        awaitResult(game, "login:4:bob");
    }

    /** With BUER_IS_YYB_GUIDE the account list comes from the server's accounts of this device. */
    @Test
    public void theServersAccountLogsInAsShown() throws Exception {
        ExampleGameActivity game = newGame();
        Host.loginBySms(game, "13800000051");
        // The flag is set only after the SMS login, so m13800000051 already exists on the server
        // when the dialog asks for this device's accounts.
        shadowOf(game.getPackageManager()).getInternalMutablePackageInfo(game.getPackageName()).applicationInfo.metaData
                .putBoolean("BUER_IS_YYB_GUIDE", true);
        LoginControl.getInstance().showSelectAccDialog(game);
        Fragment f = Host.fragment(game, "selectAccDialog");
        EditText account = Host.view(f, "buer_et_account_login_account");
        Host.await(() -> account.length() > 0);
        assertEquals("m13800000051", account.getText().toString());
        tick(f);
        // Clearing the results drops the SMS login's own login:4 entry, so the wait below only
        // sees the new one.
        game.results.clear();
        Host.click(f, "buer_btn_login_account");
        awaitResult(game, "login:4:m13800000051");
    }

    @Test
    public void registerLogsInAndShowsTheAccount() throws Exception {
        ExampleGameActivity game = login();
        Fragment f = loginDialog(game);
        Host.click(f, "buer_tv_acc_reg");
        type(f, "buer_account_login_account", "carol");
        type(f, "buer_account_login_password", "carol123");
        tick(f);
        Host.click(f, "buer_account_login_reg");
        awaitResult(game, "login:4:carol");
        // After registering, giftBagDialog shows a success title along with the new account and
        // its password.
        Fragment done = Host.fragment(game, "giftBagDialog");
        assertEquals("注册成功", Host.<TextView>view(done, "buer_tv_top_title").getText().toString());
        assertEquals("carol", Host.<TextView>view(done, "buer_account_hint").getText().toString());
        assertEquals("carol123", Host.<TextView>view(done, "buer_psd_hint").getText().toString());
    }

    @Test
    public void quickRegister() throws Exception {
        ExampleGameActivity game = login();
        Host.click(loginDialog(game), "buer_tv_fast_reg");
        Fragment f = Host.fragment(game, "registerQuickDialog");
        EditText name = Host.view(f, "buer_account_login_account");
        // The name arrives after the dialog opens, so the test waits for it before reading.
        Host.await(() -> name.length() > 0);
        String first = name.getText().toString();
        // The refresh icon must give a different name; the final name is the one that logs in and
        // that the result carries.
        Host.click(f, "iv_login_refurbish");
        Host.await(() -> !first.equals(name.getText().toString()));
        String uname = name.getText().toString();
        tick(f);
        Host.click(f, "buer_account_login_reg");
        awaitResult(game, "login:4:" + uname);
        assertEquals(uname, Host.<TextView>view(Host.fragment(game, "giftBagDialog"), "buer_account_hint").getText().toString());
    }

    @Test
    public void wrongPasswordOrCodeShowsTheServersMessageAndFails() throws Exception {
        Host.server().addAccount("dave", "dave1234", null);
        ExampleGameActivity game = login();
        Fragment phone = Host.fragment(game, "loginByPhoneCodeDialog");
        type(phone, "buer_phonenum_input", "13800000002");
        Host.click(phone, "buer_btn_getverificationcode");
        Host.await(() -> !Host.view(phone, "buer_btn_getverificationcode").isEnabled());
        // Whatever code the server sent, the typed one differs: 111111 if the code was 000000,
        // otherwise 000000.
        type(phone, "buer_verificationcode_input", "000000".equals(Host.server().lastCode("13800000002")) ? "111111" : "000000");
        tick(phone);
        Host.click(phone, "buer_btn_login_phonenum");
        awaitResult(game, "login:5:null");
        // The error dialog shows the server's message about a wrong code.
        assertTrue(errorShown(game).contains("验证码错误"));
        ((DialogFragment) Host.fragment(game, "onAuthResult")).dismiss();

        // Clearing the results lets the second failure be awaited on its own.
        game.results.clear();
        Fragment f = loginDialog(game);
        type(f, "buer_et_account_login_account", "dave");
        type(f, "buer_et_account_login_password", "wrong");
        tick(f);
        Host.click(f, "buer_btn_login_account");
        awaitResult(game, "login:5:null");
        assertTrue(errorShown(game).contains("账号或密码错误"));
        // The wrong password never produced a success entry.
        assertFalse(game.results.toString().contains("login:4"));
    }

    @Test
    public void backFromTheLoginDialogCancels() throws Exception {
        ExampleGameActivity game = login();
        DialogFragment f = (DialogFragment) loginDialog(game);
        // A BACK key-down sent to the dialog cancels the login, and the game receives
        // login:6:null.
        f.getDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        awaitResult(game, "login:6:null");
    }

    @Test
    public void screensRefuseEmptyFieldsAndAnUntickedAgreement() throws Exception {
        Host.server().addAccount("erin", "erin1234", null);
        ExampleGameActivity game = login();
        Fragment phone = Host.fragment(game, "loginByPhoneCodeDialog");
        // The code button is tapped while the phone field is still empty; the check at the end
        // requires that no request with an empty phone reached the server.
        Host.click(phone, "buer_btn_getverificationcode");
        type(phone, "buer_phonenum_input", "13800000003");
        type(phone, "buer_verificationcode_input", "123456");
        // With both fields filled but the box not ticked, the login is refused with the agreement
        // toast.
        Host.click(phone, "buer_btn_login_phonenum");
        assertEquals("请先阅读并同意用户及隐私协议", ShadowToast.getTextOfLatestToast());

        Fragment f = loginDialog(game);
        // The account button is tapped first with empty fields, then again with the fields filled
        // but the box still not ticked.
        Host.click(f, "buer_btn_login_account");
        type(f, "buer_et_account_login_account", "erin");
        type(f, "buer_et_account_login_password", "erin1234");
        Host.click(f, "buer_btn_login_account");
        assertEquals("请先阅读并同意用户及隐私协议", ShadowToast.getTextOfLatestToast());

        Host.click(f, "buer_tv_acc_reg");
        tick(f);
        Host.click(f, "buer_account_login_reg");
        // In the register panel an empty account is refused first, then an empty password, and an
        // unticked box is checked last.
        assertEquals("未获取账号", ShadowToast.getTextOfLatestToast());
        type(f, "buer_account_login_account", "frank");
        Host.click(f, "buer_account_login_reg");
        assertEquals("未获取密码", ShadowToast.getTextOfLatestToast());
        Host.<CheckBox>view(f, "buer_cb_accept_agreement").setChecked(false);
        type(f, "buer_account_login_password", "frank123");
        Host.click(f, "buer_account_login_reg");
        assertEquals("请先阅读并同意用户及隐私协议", ShadowToast.getTextOfLatestToast());

        Thread.sleep(300); // a request sent by mistake would have arrived by now
        Host.await(() -> true);
        // Each request log is searched for what the refused taps would have sent; none of it may
        // appear, and the game may have no login result at all.
        assertTrue(Host.server().received("api:get_login_phone_code").stream().noneMatch(p -> "".equals(p.get("phone"))));
        assertTrue(Host.server().received("api:reg").stream().noneMatch(p -> "frank".equals(p.get("uname"))));
        assertTrue(Host.server().received("api:login").stream().noneMatch(p -> "erin".equals(p.get("uname"))));
        assertTrue(game.results.stream().noneMatch(r -> r.startsWith("login:")));
    }

    /** The last start remembered gina and the game logged in: the next start logs her in again. */
    private static ExampleGameActivity nextStart() throws Exception {
        Host.server().addAccount("gina", "gina1234", null);
        Context app = RuntimeEnvironment.getApplication();
        // The account and isautologin are saved to the application context before the game starts,
        // so the login request begins with auto login.
        LoginInfoUtils.addLoginInfoToStorage(app, "gina", "gina1234", true);
        SPUtils.put(app, "isautologin", true);
        ExampleGameActivity game = login();
        // Auto login shows a loading popup; the callers read that popup, so it must exist before
        // they do.
        Host.await(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
        return game;
    }

    @Test
    public void autoLoginOnTheNextStart() throws Exception {
        ExampleGameActivity game = nextStart();
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        TextView text = pop.getContentView().findViewById(RUtils.addRInfo("id", "buer_tv_loading_text"));
        // The popup greets the remembered account by name.
        assertEquals("亲爱的gina，登录中", text.getText().toString());
        awaitResult(game, "login:4:gina");
    }

    @Test
    public void switchAccountFromTheAutoLogin() throws Exception {
        Host.server().addAccount("hank", "hank1234", null);
        ExampleGameActivity game = nextStart();
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // The switch account button leaves auto login for the phone screen, and from there
        // loginDialog reaches the account panel.
        pop.getContentView().findViewById(RUtils.addRInfo("id", "buer_btn_swi_account")).performClick();
        Fragment f = loginDialog(game);
        type(f, "buer_et_account_login_account", "hank");
        type(f, "buer_et_account_login_password", "hank1234");
        tick(f);
        Host.click(f, "buer_btn_login_account");
        awaitResult(game, "login:4:hank");
        // gina's auto login never completed.
        assertFalse(game.results.contains("login:4:gina"));
    }
}
