/*
 * Gathers the helpers the tests share. One server is started lazily on the port read from
 * be_developer_config.properties. The example game is built and waited on until its first SDK
 * result. A polling wait keeps the Robolectric main looper running, and SDK fragments and views
 * are found by tag and by resource id name. The login helpers chain these into full flows: open
 * the login dialog through BeApi, fill its fields, click, then wait for the login line in the
 * game's results.
 */
package com.obmenia.example;

import android.app.Activity;
import android.app.Fragment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.obmenia.sdk.BeApi;
import com.obmenia.sdk.utils.IsFastClickUtils;
import com.obmenia.sdk.utils.RUtils;
import com.obmenia.standin.StandInServer;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.FileInputStream;
import java.io.IOException;
import java.net.URI;
import java.util.Properties;
import java.util.function.BooleanSupplier;

/**
 * The host's side of the tests: the stand-in server on the port be_developer_config.properties names,
 * the example game, waiting for replies, and finding the SDK's views by their id names.
 * Start the server in @BeforeClass: the application sends `update` as it is created.
 */
public final class Host {
    /**
     * Null until server() first runs, and again after stopServer; every test class shares this one
     * instance.
     */
    private static StandInServer server;

    private Host() {
    }

    /** The port of BUER_DOMAIN in the SDK's settings. */
    public static int port() {
        // The path is relative to the working directory, so the tests must run from the module
        // root.
        Properties p = new Properties();
        try (FileInputStream in = new FileInputStream("src/main/assets/be_developer_config.properties")) {
            p.load(in);
        } catch (IOException e) {
            // A missing or unreadable file fails the test at once instead of yielding some default
            // port.
            throw new AssertionError(e);
        }
        // Only the URL's port is used. The value is trimmed so stray spaces do not break parsing,
        // and a URL without an explicit port gives -1.
        return URI.create(p.getProperty("BUER_DOMAIN").trim()).getPort();
    }

    /** The stand-in on the configured port, started once. */
    public static synchronized StandInServer server() {
        // Synchronized and null-checked, so concurrent callers still start only one server.
        if (server == null) {
            try {
                server = StandInServer.start(port());
            } catch (IOException e) {
                throw new AssertionError(e);
            }
        }
        return server;
    }

    /** Stops the stand-in; the next server() starts a fresh one. */
    public static synchronized void stopServer() {
        if (server != null) {
            server.stop();
            // Cleared so that the next server() call starts a new server on the configured port.
            server = null;
        }
    }

    /** The example game, created and resumed, after the SDK reported its init result. */
    public static ExampleGameActivity game() {
        ExampleGameActivity game = Robolectric.buildActivity(ExampleGameActivity.class).setup().get();
        // Waits for any result at all, normally the init result; tests check its value themselves.
        await(() -> !game.results.isEmpty());
        return game;
    }

    /** Runs the main looper until the condition holds; server replies arrive on other threads. */
    public static void await(BooleanSupplier condition) {
        // A 30-second wall-clock limit, so a condition that never holds throws instead of hanging.
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            // Each pass runs pending main-looper work, so callbacks posted by network threads are
            // delivered, then sleeps 20 ms to let those threads progress.
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // One more idle after success runs any work that was posted along with the change that met
        // the condition.
        ShadowLooper.idleMainLooper();
    }

    /** The SDK fragment shown under that tag, once it is there. */
    @SuppressWarnings("unchecked")
    public static <T extends Fragment> T fragment(Activity activity, String tag) {
        await(() -> {
            // Pending fragment transactions are executed first, because a commit alone does not
            // add the fragment yet.
            activity.getFragmentManager().executePendingTransactions();
            Fragment f = activity.getFragmentManager().findFragmentByTag(tag);
            // The view is required too, so callers can look up its children right away.
            return f != null && f.getView() != null;
        });
        return (T) activity.getFragmentManager().findFragmentByTag(tag);
    }

    /** A view of the fragment by its id name, as the SDK looks it up. */
    @SuppressWarnings("unchecked")
    public static <T extends View> T view(Fragment fragment, String idName) {
        // The id is resolved from its name at run time through RUtils, the way the SDK does it,
        // rather than through a generated R constant.
        T v = (T) fragment.getView().findViewById(RUtils.addRInfo(fragment.getActivity(), "id", idName));
        if (v == null) {
            // Fails with the id name, so a wrong name shows at once instead of as a later
            // NullPointerException.
            throw new AssertionError("no view " + idName);
        }
        return v;
    }

    /** Clicks the view by its id name and lets the main looper run. */
    public static void click(Fragment fragment, String idName) {
        view(fragment, idName).performClick();
        // Idling after the click runs whatever the click posted to the main thread.
        ShadowLooper.idleMainLooper();
    }

    /** Logs the player in on the SMS-code screen, the SDK's first login screen; the stand-in names him "m" + phone. */
    public static void loginBySms(ExampleGameActivity game, String phone) {
        IsFastClickUtils.reset(); // its last tap outlives a test, while the clock starts again
        BeApi.getInstance().login(game);
        Fragment f = fragment(game, "loginByPhoneCodeDialog");
        Host.<EditText>view(f, "buer_phonenum_input").setText(phone);
        click(f, "buer_btn_getverificationcode");
        await(() -> !view(f, "buer_btn_getverificationcode").isEnabled()); // counting down: the code's session is back
        // The server's last code for this phone is typed in as the verification code.
        Host.<EditText>view(f, "buer_verificationcode_input").setText(server().lastCode(phone));
        Host.<CheckBox>view(f, "buer_cb_accept_agreement").setChecked(true);
        click(f, "buer_btn_login_phonenum");
        // Waits for the login line that carries the username the server gives this phone.
        await(() -> game.results.contains("login:4:m" + phone));
    }

    /** Logs the player in with account and password, through 其它登录 on the first login screen. */
    public static void loginByAccount(ExampleGameActivity game, String uname, String pwd) {
        IsFastClickUtils.reset();
        BeApi.getInstance().login(game);
        click(fragment(game, "loginByPhoneCodeDialog"), "buer_tv_login_other");
        Fragment d = fragment(game, "logindialog");
        Host.<EditText>view(d, "buer_et_account_login_account").setText(uname);
        Host.<EditText>view(d, "buer_et_account_login_password").setText(pwd);
        Host.<CheckBox>view(d, "buer_cb_accept_agreement").setChecked(true);
        click(d, "buer_btn_login_account");
        // Only the latest result is checked here, so an earlier login with the same name cannot
        // satisfy the wait.
        await(() -> game.results.get(game.results.size() - 1).equals("login:4:" + uname));
    }

    /** Types each text into the view named before it: id, text, id, text ... */
    public static void type(Fragment fragment, String... idsAndTexts) {
        // Arguments are read in pairs; an odd count makes the last id fail with
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < idsAndTexts.length; i += 2) {
            Host.<TextView>view(fragment, idsAndTexts[i]).setText(idsAndTexts[i + 1]);
        }
    }

    /** Clicks the view and waits for that toast. */
    public static void clickToToast(Fragment fragment, String idName, String toast) {
        // Old toasts are cleared first, so only a toast shown after this click can satisfy the
        // wait.
        ShadowToast.reset();
        click(fragment, idName);
        await(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
    }
}
