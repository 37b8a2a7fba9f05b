/*
 * Runs BeApi.pay from the example game against the shared server: the get_oi order request, the
 * cashier dialog, the WeChat and Alipay rows, the web page in WebReActivity, the QR way, and the
 * result the game records. Installed packages pick the way: with WeChat present the tap opens a
 * pay page, without it a QR code shows; with Alipay present PayTask answers, without it a web page
 * opens. pay and choose idle the main looper a second before each tap, and until advances it in
 * 100 ms steps so delayed steps such as the Payquery after returning come due. Unconfirmed orders
 * are kept in buer_bucket.ini in the cache dir, and the tests watch that file appear and
 * disappear. A paid order gives pay:10; an unpaid or refused one gives pay:11; closing or backing
 * out gives pay:33.
 */
package com.obmenia.sdk.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.obmenia.BeSdk;
import com.obmenia.PayParams;
import com.obmenia.connect.ConnectSDK;
import com.obmenia.example.ExampleGameActivity;
import com.obmenia.example.Host;
import com.obmenia.sdk.BeApi;
import com.obmenia.sdk.activity.WebReActivity;
import com.obmenia.sdk.utils.Constants;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

/** BeApi.pay from the example game: get_oi, the cashier, the pay ways and the result the game gets. */
@RunWith(RobolectricTestRunner.class)
public class PayTest {

    @BeforeClass
    public static void startServer() {
        Host.server();
    }

    /** A new player logs in with an SMS code; returns the game. */
    private static ExampleGameActivity login(String phone) throws Exception {
        // initSDK runs at most three times in a process.
        Field f = ConnectSDK.class.getDeclaredField("initCallCount");
        // The private counter is read by reflection from the ConnectSDK instance and set to 0, so
        // more than three tests in this class can log in within one process.
        f.setAccessible(true);
        ((AtomicInteger) f.get(ConnectSDK.getInstance())).set(0);
        ExampleGameActivity game = Host.game();
        Host.loginBySms(game, phone);
        return game;
    }

    private static PayParams order() {
        PayParams p = new PayParams();
        p.setPrice(6);
        p.setProductId("p60");
        p.setProductName("60钻石");
        p.setProductDesc("60钻石礼包");
        p.setRoleId("r1");
        p.setRoleName("勇者");
        p.setServerId("1");
        p.setServerName("一区");
        p.setExtension("ext-1");
        return p;
    }

    /** The game pays; returns the cashier once it shows. */
    private static Fragment pay(Activity game) {
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS); // past the SDK's repeated-tap guard
        BeApi.getInstance().pay(game, order());
        // The cashier is fetched by its tag once the order has come back.
        return Host.fragment(game, "payDialog");
    }

    /** The player taps a pay row (buer_ll_wxpay or buer_ll_zfbpay). */
    private static void choose(Fragment cashier, String row) {
        // The same one-second idle lets the cashier accept this tap rather than treat it as a
        // repeat of the one that opened it.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        Host.click(cashier, row);
    }

    private static void install(Activity game, String pkg) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        // Robolectric's package manager then reports the package as installed, which is what the
        // SDK's choice of pay way sees.
        shadowOf(game.getPackageManager()).installPackage(info);
    }

    /** The pay page the cashier opened (the permission request after login comes first). */
    private static Intent payPage(Activity game) {
        Intent[] page = new Intent[1];
        Host.await(() -> {
            // Started activities are drained in order; entries with no component, such as the
            // permission request, are skipped, and the first with a component is kept.
            ShadowActivity.IntentForResult next = shadowOf(game).getNextStartedActivityForResult();
            if (next != null && next.intent.getComponent() != null) page[0] = next.intent;
            return page[0] != null;
        });
        assertEquals(WebReActivity.class.getName(), page[0].getComponent().getClassName());
        return page[0];
    }

    /** The player comes back from the pay page; the cashier asks Payquery 200 ms later. */
    private static void back(Activity game, Intent page, String result) {
        // The page is built from the same intent and finished, then the game receives
        // RESULT_CANCELED for it; the expected result is then awaited while the clock runs, so the
        // 200 ms Payquery fires.
        Robolectric.buildActivity(WebReActivity.class, page).setup().get().finish();
        shadowOf(game).receiveResult(page, Activity.RESULT_CANCELED, null);
        until(() -> ((ExampleGameActivity) game).results.contains(result));
    }

    /** Host.await, with the clock running so that the SDK's delayed steps come due. */
    private static void until(BooleanSupplier condition) {
        Host.await(() -> {
            // Each poll moves the main looper's clock on by 100 ms before checking.
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            return condition.getAsBoolean();
        });
    }

    private static String last(ExampleGameActivity game) {
        return game.results.get(game.results.size() - 1);
    }

    private static File bucket() {
        return new File(BeSdk.getInstance().getApplication().getCacheDir(), "buer_bucket.ini");
    }

    /** Payquery requests for the order. */
    private static long queries(String oi) {
        // Only Payquery requests whose "oi" equals this order count, so other tests' orders on the
        // shared server don't add to it.
        return Host.server().received("pay:Payquery").stream().filter(q -> oi.equals(q.get("oi"))).count();
    }

    private static String text(Fragment f, String id) {
        return ((TextView) Host.view(f, id)).getText().toString();
    }

    @Test
    public void webPayOfAPaidOrderGives10WithTheGamesParams() throws Exception {
        ExampleGameActivity game = login("13800000081");
        Host.server().setDiscount("9折", "5.4元");
        Fragment cashier;
        try {
            cashier = pay(game);
        } finally {
            Host.server().setDiscount(null, null);
        }
        List<Map<String, Object>> got = Host.server().received("pay:get_oi");
        // get_oi sends the game's price 6 as "oiM", while the cashier shows the discounted 5.4.
        assertEquals("6", got.get(got.size() - 1).get("oiM"));
        assertEquals("5.4元", text(cashier, "buer_tv_price"));
        assertEquals("9折", text(cashier, "buer_tv_price_discount"));
        assertEquals("【一区】- ", text(cashier, "buer_tv_service_name"));
        assertEquals("勇者", text(cashier, "buer_tv_game_name"));
        assertEquals("60钻石礼包", text(cashier, "buer_tv_game_hint"));

        install(game, "com.tencent.mm");
        choose(cashier, "buer_ll_wxpay");
        Intent page = payPage(game);
        String oi = Host.server().lastOrderId();
        // With WeChat installed, the page URL carries the order id and op=w_htm.
        assertEquals(Host.server().baseUrl() + "/html/pay.html?oi=" + oi + "&op=w_htm", page.getStringExtra("pay_url"));
        // The order is written to the bucket file once the page opens.
        Host.await(() -> bucket().exists());

        // Marked paid before the player returns, so the Payquery after the return gives pay:10.
        Host.server().markPaid(oi);
        back(game, page, "pay:10");
        assertEquals("pay:10", last(game));
        // The game's payParams carry the new order id along with the product, extension and price
        // it sent.
        assertEquals(oi, game.payParams.getOrderID());
        assertEquals("p60", game.payParams.getProductId());
        assertEquals("ext-1", game.payParams.getExtension());
        assertEquals(Host.server().baseUrl() + "/sdk/notify", game.payParams.getPayNotifyUrl()); // the SDK's, kept by copy
        assertEquals(6f, game.payParams.getPrice(), 0f);
        // A confirmed payment removes the order from the bucket file.
        Host.await(() -> !bucket().exists());
    }

    @Test
    public void qrPayShowsTheImageForTheOrder() throws Exception {
        ExampleGameActivity game = login("13800000082");
        Fragment cashier = pay(game);
        choose(cashier, "buer_ll_wxpay"); // no WeChat here: the server's code way
        Host.await(() -> Host.view(cashier, "buer_ll_saoma").getVisibility() == View.VISIBLE);
        // The QR way announces itself with a scan-to-pay toast and hides the row of pay ways.
        assertEquals("请使用微信扫码支付", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, Host.view(cashier, "buer_ll_pay_select").getVisibility());
        Host.await(() -> ((ImageView) Host.view(cashier, "buer_iv_saoma")).getDrawable() != null);
        List<Map<String, Object>> qr = Host.server().received("qr");
        String link = Host.server().baseUrl() + "/html/pay.html?oi=" + Host.server().lastOrderId() + "&op=";
        // The QR content must start with the pay page URL for the last order plus an op parameter;
        // the assertion message shows the actual content.
        assertTrue((String) qr.get(qr.size() - 1).get("content"), ((String) qr.get(qr.size() - 1).get("content")).startsWith(link));
        Host.await(() -> bucket().exists());
    }

    @Test
    public void aCashierRestoredFromItsArgumentsKeepsItsPlatform() throws Exception {
        ExampleGameActivity game = login("13800000088");
        DialogFragment cashier = (DialogFragment) pay(game); // platform "1": both ways
        // A copy of the shown cashier's arguments with only PLATFORM changed; the PayDialog built
        // from it shows just the Alipay row, so the rows follow that argument.
        Bundle args = new Bundle(cashier.getArguments());
        args.putString("PLATFORM", "3"); // Alipay only
        cashier.dismiss();
        PayDialog restored = new PayDialog();
        restored.setArguments(args);
        game.getFragmentManager().beginTransaction().add(restored, "restored").commit();
        Fragment f = Host.fragment(game, "restored");
        assertEquals(View.GONE, Host.view(f, "buer_ll_wxpay").getVisibility());
        assertEquals(View.VISIBLE, Host.view(f, "buer_ll_zfbpay").getVisibility());
    }

    @Test
    public void alipayAppLeavingTheOrderUnpaidGives11() throws Exception {
        ExampleGameActivity game = login("13800000083");
        Fragment cashier = pay(game);
        install(game, "com.eg.android.AlipayGphone");
        PayTask.setNextResultStatus("8000"); // waiting for confirmation
        choose(cashier, "buer_ll_zfbpay");
        // This status leads to exactly one Payquery for the order and to pay:11, after which the
        // cashier is removed.
        until(() -> game.results.contains("pay:11"));
        assertEquals(1, queries(Host.server().lastOrderId()));
        Host.await(() -> !cashier.isAdded());
    }

    @Test
    public void theRecheckFindsTheKeptOrderPaid() throws Exception {
        ExampleGameActivity game = login("13800000084");
        Fragment cashier = pay(game);
        choose(cashier, "buer_ll_zfbpay"); // no Alipay here: the web page
        Intent page = payPage(game);
        back(game, page, "pay:11");
        // An unpaid return leaves the order in the bucket file, so it can be checked again.
        assertTrue(bucket().exists());

        String oi = Host.server().lastOrderId();
        assertEquals(1, queries(oi));
        Host.server().markPaid(oi);
        // Six seconds on, with the order now paid, a second Payquery is sent and the bucket file
        // is emptied; the game's last result stays pay:11.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(6));
        Host.await(() -> !bucket().exists());
        assertEquals(2, queries(oi));
        assertEquals("pay:11", last(game));
    }

    @Test
    public void closingTheCashierOrLeavingThePayPageGives33() throws Exception {
        ExampleGameActivity game = login("13800000085");
        // The cashier's close button gives pay:33 at once.
        Host.click(pay(game), "buer_iv_close_dia");
        assertEquals("pay:33", last(game));

        Fragment cashier = pay(game);
        ((DialogFragment) cashier).getDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // The back key on the cashier's dialog also cancels; waiting for the fourth result ensures
        // this cancel's entry arrived and not just the previous one.
        Host.await(() -> game.results.size() == 4);
        assertEquals("pay:33", last(game));

        cashier = pay(game);
        install(game, "com.tencent.mm");
        choose(cashier, "buer_ll_wxpay");
        Activity web = Robolectric.buildActivity(WebReActivity.class, payPage(game)).setup().get();
        // Back on the pay page gives a fifth result, pay:33, and finishes the page.
        web.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Host.await(() -> game.results.size() == 5);
        assertEquals("pay:33", last(game));
        assertTrue(web.isFinishing());

        // A new cashier is shown before the bare result below arrives.
        pay(game);
        Constants.TWPAYDIALOGSHOWING = true; // as a tap on a pay way sets it
        BeApi.getInstance().onActivityResult(1, Activity.RESULT_OK, new Intent()); // a pay app's answer with no extras
        // An OK result with no extras while the flag is set counts as a cancel, giving the sixth
        // result.
        Host.await(() -> game.results.size() == 6);
        assertEquals("pay:33", last(game));
    }

    @Test
    public void aRefusedOrderShowsTheRealNameNoticeAndGives11() throws Exception {
        ExampleGameActivity game = login("13800000086");
        // Refusal is switched off in finally, so later tests on the shared server get orders
        // again.
        Host.server().setRefuseOrders(true);
        try {
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            BeApi.getInstance().pay(game, order());
            // Instead of the cashier, the real-name notice shows, and the game has already been
            // given pay:11.
            Fragment notice = Host.fragment(game, "authenticationNoticeDialog");
            assertEquals("pay:11", last(game));
            assertEquals("根据国家规定，游戏用户需实名认证后才能充值", text(notice, "buer_txt_authentication_content"));
            assertEquals(View.VISIBLE, Host.view(notice, "btn_wait_autonym").getVisibility());
            assertEquals(View.GONE, Host.view(notice, "btn_submit_logout").getVisibility());
            // The notice's verify button leads to the real-name dialog.
            Host.click(notice, "btn_autonym");
            Host.fragment(game, "authenticationDialog");
        } finally {
            Host.server().setRefuseOrders(false);
        }
    }

    @Test
    public void payIsRefusedBeforeInitOnARepeatedTapAndWhileAnOrderIsComing() throws Exception {
        ExampleGameActivity game = login("13800000087");
        // A baseline for get_oi requests; of all the pay calls below, only one may reach the
        // server.
        int orders = Host.server().received("pay:get_oi").size();
        // Restored in finally, so later tests see the SDK as initialized.
        ConnectSDK.isInit = false;
        try {
            BeApi.getInstance().pay(game, order());
            assertEquals("请等待初始化完成稍后再试", ShadowToast.getTextOfLatestToast());
        } finally {
            ConnectSDK.isInit = true;
        }
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        BeApi.getInstance().pay(game, order());
        BeApi.getInstance().pay(game, order()); // within 600 ms: dropped
        ShadowSystemClock.advanceBy(Duration.ofMillis(700)); // the first order is still on its way
        // Past the tap guard, this third call is refused because the first order has not come back
        // yet.
        BeApi.getInstance().pay(game, order());
        assertEquals("订单获取中，请勿重复下单", ShadowToast.getTextOfLatestToast());
        Host.fragment(game, "payDialog");
        // Exactly one new get_oi request resulted from the whole sequence.
        assertEquals(orders + 1, Host.server().received("pay:get_oi").size());
    }
}
