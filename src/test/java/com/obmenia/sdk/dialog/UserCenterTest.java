/*
 * Drives the SDK's floating button and user center dialog through Robolectric: each test logs a
 * new account into the example game, then taps the button or a list row and checks the fragment,
 * intent or loaded URL that follows. login adds the account to the shared server from
 * Host.server() before signing in, and floatButton and x read the content view of the FloatView
 * singleton. userCenterItem opens the dialog and clicks a row by its position. touch sends raw
 * MotionEvents and idles the main looper after each one, so the button's handlers and animations
 * run in order.
 */
package com.obmenia.sdk.dialog;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.view.*;
import android.webkit.*;
import android.widget.*;

import com.obmenia.example.ExampleGameActivity;
import com.obmenia.example.Host;
import com.obmenia.sdk.BeApi;
import com.obmenia.sdk.activity.CommonWebActivity;
import com.obmenia.sdk.floatView.FloatView;
import com.obmenia.sdk.utils.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.*;

import java.util.concurrent.TimeUnit;

/** The float button, and the user center's customer service and agreement items. */
@RunWith(RobolectricTestRunner.class)
public class UserCenterTest {

    @BeforeClass
    public static void startServer() {
        // Runs once for the class, before any activity is built; the tests later read the same
        // server's baseUrl and accounts through Host.server().
        Host.server();
    }

    private static ExampleGameActivity login(String uname) {
        ExampleGameActivity game = Host.game();
        // Each test passes its own name (uc01, uc02, uc03), so accounts added to the shared server
        // never collide; all of them use the same password.
        Host.server().addAccount(uname, "pass01", null);
        Host.loginByAccount(game, uname, "pass01");
        return game;
    }

    private static View floatButton() {
        // addRInfo looks the id up by its resource name at run time rather than through a compiled
        // R field.
        return FloatView.getInstance().getContentView().findViewById(RUtils.addRInfo("id", "img_floatwindows"));
    }

    private static void userCenterItem(ExampleGameActivity game, int item) {
        // The button tap opens the user center; the row index is a ListView position, 1 for
        // customer service and 3 for the agreement in the tests below.
        floatButton().performClick();
        ((ListView) Host.view(Host.fragment(game, "userCenterDialog"), "buer_user_center_lv")).performItemClick(null, item, item);
        // Lets the posted click work run, so the next dialog is added before the caller looks for
        // it.
        ShadowLooper.idleMainLooper();
    }

    /** A tap on the button, or a drag to x when x is not 20. */
    private static void touch(View v, float x) {
        // Example: x = -380 gives DOWN at 20, MOVE to -380 and UP at -380, a drag of 400 pixels to
        // the left; x = 20 is the DOWN point itself, so only DOWN and UP are sent and it acts as a
        // tap.
        int[] actions = x == 20 ? new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}
                : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int a : actions) {
            // obtain takes downTime, eventTime, action, x, y and metaState; both times are 0, y is
            // always 20 and DOWN is always at x 20, so the drag distance is x - 20.
            v.dispatchTouchEvent(MotionEvent.obtain(0, 0, a, a == MotionEvent.ACTION_DOWN ? 20 : x, 20, 0));
            // Idling after every event lets the view's handlers and posted work finish before the
            // next event arrives.
            ShadowLooper.idleMainLooper();
        }
    }

    private static int x() {
        int[] loc = new int[2];
        // getLocationOnScreen fills loc with the left and top of the view; only the left is
        // returned.
        FloatView.getInstance().getContentView().getLocationOnScreen(loc);
        return loc[0];
    }

    @Test
    public void floatButtonDocksHalfHidesAndOpensTheUserCenter() {
        ExampleGameActivity game = login("uc01");
        View b = floatButton();
        // The button starts docked on the right: its left edge lies past half of the real screen
        // width.
        assertTrue(x() > RUtils.getRealScreenWidth(game) / 2); // docked right

        // The idle timer gives the button an animation; the test waits for it rather than for a
        // fixed time.
        Host.await(() -> b.getAnimation() != null); // after about 3 s idle
        assertTrue(b.getAnimation().getFillAfter()); // half out
        // While half hidden, a plain performClick opens nothing, so no user center fragment may be
        // found.
        b.performClick();
        ShadowLooper.idleMainLooper();
        assertNull(game.getFragmentManager().findFragmentByTag("userCenterDialog"));
        // A tap made of touch events instead brings the button back with a 250 ms animation.
        touch(b, 20);
        assertEquals(250, b.getAnimation().getDuration()); // back in
        // Dragging from 20 to -380 carries the button past the left edge, and it docks at x 0.
        touch(b, -380);
        assertEquals(0, x());
        // Once docked, a tap opens the user center, which shows the logged-in account name.
        touch(b, 20);
        Fragment uc = Host.fragment(game, "userCenterDialog");
        assertEquals("uc01", ((TextView) Host.view(uc, "buer_user_center_account")).getText().toString());

        BeApi.getInstance().hideFloatView();
        assertEquals(View.GONE, b.getVisibility());
        BeApi.getInstance().showFloatView();
        assertEquals(View.VISIBLE, b.getVisibility());
    }

    @Test
    public void customerServiceOffersPhoneQqOnlineChatAndQqGroup() {
        ExampleGameActivity game = login("uc02");
        String base = Host.server().baseUrl();
        userCenterItem(game, 1);
        Fragment cs = Host.fragment(game, "contactCustomerServicesDialog");
        // The QQ group link comes from the server and is saved under QQ_GROUP; waiting for it
        // keeps the group click below from reading the empty default.
        Host.await(() -> (base + "/html/pyq.html").equals(SPUtils.get(game, "QQ_GROUP", "")));

        // Each contact item starts an activity whose data is a tel: URI or a page on the server;
        // getNextStartedActivity takes them in the order they were started.
        Host.click(cs, "buer_tv_call_phone");
        assertEquals("tel:4000000000", shadowOf(game).getNextStartedActivity().getDataString());
        Host.click(cs, "buer_tv_add_qq");
        assertEquals(base + "/html/kfq.html", shadowOf(game).getNextStartedActivity().getDataString());
        Host.click(cs, "buer_tv_add_qq_group");
        assertEquals(base + "/html/pyq.html", shadowOf(game).getNextStartedActivity().getDataString());

        Host.click(cs, "buer_rl_contact_online");
        Intent i = shadowOf(game).getNextStartedActivity();
        // The online chat intent is given to a real CommonWebActivity so that its WebView can be
        // inspected.
        CommonWebActivity web = Robolectric.buildActivity(CommonWebActivity.class, i).setup().get();
        ViewGroup box = web.findViewById(RUtils.addRInfo("id", "buer_ll_blank_view"));
        // The chat WebView is the last child of buer_ll_blank_view, and its last loaded URL must
        // be the kf page.
        assertEquals(base + "/html/kf.html", shadowOf((WebView) box.getChildAt(box.getChildCount() - 1)).getLastLoadedUrl());
    }

    @Test
    public void agreementAndPrivacyShowTheGuideline() {
        ExampleGameActivity game = login("uc03");
        // The same guideline dialog is reached two ways, first through showXY and then through
        // user center row 3, and it is checked both times.
        BeApi.getInstance().showXY(game);
        checkProtocol(game);
        userCenterItem(game, 3);
        checkProtocol(game);
    }

    private static void checkProtocol(ExampleGameActivity game) {
        Fragment p = Host.fragment(game, "ProtocolGuideline");
        // One second of main looper time lets the dialog load its WebView before the URL is read.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(Host.server().baseUrl() + "/html/privacy.html",
                shadowOf((WebView) Host.view(p, "buer_wb_dialog_content")).getLastLoadedUrl());
        Host.click(p, "buer_tv_dialog_right");
    }
}
