package com.obmenia.third;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.obmenia.PayParams;
import com.obmenia.example.ExampleGameActivity;
import com.obmenia.example.Host;
import com.obmenia.sdk.BeApi;
import com.obmenia.sdk.utils.IsFastClickUtils;
import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.entry.MiReportOrder;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** BeApi.pay on a channel build: the server picks the channel's pay (the Xiaomi stand-in) or the SDK's cashier. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ChannelLoginTest.ChannelApp.class)
public class ChannelPayTest {

    @BeforeClass
    public static void startServer() {
        Host.server();
    }

    /** The player logs in through the channel; returns the game. */
    private static ExampleGameActivity login() {
        IsFastClickUtils.reset(); // the tap guard's last tap outlives the test's clock
        ExampleGameActivity game = Host.game();
        BeApi.getInstance().login(game);
        // Waits for a login success (code 4) rather than any second result, so pay never starts
        // before the channel user exists.
        Host.await(() -> game.results.size() > 1 && game.results.get(1).startsWith("login:4:"));
        return game;
    }

    /** The game pays 6; returns the result it gets. */
    private static String pay(ExampleGameActivity game) {
        PayParams p = new PayParams();
        p.setPrice(6);
        p.setProductId("p60");
        p.setProductName("60钻石");
        p.setRoleId("r1");
        p.setServerId("1");
        // Index of the result this payment will add; results from earlier calls stay in the list.
        int before = game.results.size();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS); // past the SDK's repeated-tap guard
        BeApi.getInstance().pay(game, p);
        Host.await(() -> game.results.size() > before);
        return game.results.get(before);
    }

    @Test
    public void channelPayEndsInTheXiaomiResultAndTheServerConfirmsDelivery() {
        ExampleGameActivity game = login();
        Host.server().setPayPlatform("0");
        try {
            assertEquals("pay:33", pay(game)); // the stand-in cancels by default
            MiCommplatform.setNextPayResult(-18003);
            // -18003 from the channel maps to 11, and 0 below maps to 10.
            assertEquals("pay:11", pay(game));

            MiCommplatform.setNextPayResult(0);
            assertEquals("pay:10", pay(game));
            String oi = Host.server().lastOrderId();
            assertEquals(oi, game.payParams.getOrderID());
            // A successful channel payment alone sends no delivery report; the report waits until
            // the server says the order is paid.
            assertNull(MiCommplatform.getLastReportOrder());
            Host.server().markPaid(oi);
            ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS); // Payquery 200 ms later
            // markPaid flips the order to paid, so the next Payquery answers success 1 and the SDK
            // then hands the order to miReportOrder with delivery true.
            Host.await(() -> MiCommplatform.getLastReportOrder() != null);
            MiReportOrder report = MiCommplatform.getLastReportOrder();
            assertEquals(oi, report.getCpOrderId());
            assertTrue(report.isDelivery());
        } finally {
            // Restores the default platform 1 so other tests get the cashier route.
            Host.server().setPayPlatform("1");
        }
    }

    @Test
    public void anOrderTheServerSendsToTheCashierShowsTheMarquee() {
        ExampleGameActivity game = login();
        // A second of looper time so the tap guard lets this pay through; no platform is set here,
        // so the default 1 opens the cashier.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        PayParams p = new PayParams();
        p.setPrice(6);
        BeApi.getInstance().pay(game, p);
        Fragment cashier = Host.fragment(game, "payDialog");
        TextView marquee = Host.view(cashier, "buer_tv_notify");
        // The marquee text is the title of the server's api:pmd answer and arrives after the
        // cashier shows, hence the wait.
        Host.await(() -> "欢迎来到游戏".equals(marquee.getText().toString()));
        assertEquals(View.VISIBLE, Host.view(cashier, "buer_ll_notify").getVisibility());
        Host.click(cashier, "buer_iv_close_dia");
        // Closing the cashier without paying reports 33, the same code as a cancelled channel
        // payment.
        assertEquals("pay:33", game.results.get(game.results.size() - 1));
    }
}
