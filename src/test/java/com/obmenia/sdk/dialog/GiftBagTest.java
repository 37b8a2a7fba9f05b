/*
 * Tests the gift bags reached through the user center's row 2: the bag list, the detail and code
 * dialogs it shows in its own child fragment manager, and the gift notification. Each test but one
 * logs a new player in by SMS with its own phone number, opens the list, and waits until the list
 * holds the three bags the shared server returns. A claim is made by building a row from the
 * adapter and clicking its claim button. The server's received requests, toasts, the clipboard and
 * the notification manager then show what the claim did.
 */
package com.obmenia.sdk.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.obmenia.UserExtraData;
import com.obmenia.example.ExampleGameActivity;
import com.obmenia.example.Host;
import com.obmenia.sdk.BeApi;
import com.obmenia.sdk.floatView.FloatView;
import com.obmenia.sdk.model.GiftDatas;
import com.obmenia.sdk.service.BeWorker;
import com.obmenia.sdk.utils.RUtils;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Gift bags from the user center, claiming a code, and the gift notification (ConnectSDK takes three inits per process: three tests log in). */
@RunWith(RobolectricTestRunner.class)
public class GiftBagTest {

    /**
     * Runs once before any test in the class, so every test shares one server.
     */
    @BeforeClass
    public static void startServer() {
        Host.server();
    }

    /** A new player logs in with an SMS code; returns the game. */
    private static ExampleGameActivity login(String phone) {
        ExampleGameActivity game = Host.game();
        Host.loginBySms(game, phone);
        return game;
    }

    /** Float button -> user center -> 礼包; returns the gift-bag list once it holds the server's bags. */
    private static ListView openGiftBags(ExampleGameActivity game) {
        View button = FloatView.getInstance().getContentView().findViewById(RUtils.addRInfo(game, "id", "img_floatwindows"));
        long t = SystemClock.uptimeMillis();
        // A touch-down at the current uptime, at point 0,0, is dispatched before performClick, as
        // a real tap would deliver it.
        button.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, 0, 0));
        button.performClick();
        Fragment center = Host.fragment(game, "userCenterDialog");
        ListView items = Host.view(center, "buer_user_center_lv");
        // Row 2 of the user center is the gift-bag entry; both the position and the id passed are
        // 2.
        items.performItemClick(null, 2, 2);
        return bagList(game);
    }

    private static ListView bagList(ExampleGameActivity game) {
        Fragment dialog = Host.fragment(game, "giftBagDialog");
        // The bag list lives in a child fragment of the gift-bag dialog, so it is looked up in the
        // dialog's child manager, not the activity's.
        ListView list = Host.view(dialog.getChildFragmentManager().findFragmentByTag("giftBagFragment"), "buer_lv_gift_bag");
        // The adapter fills only after the server replies, so its count is polled until it reaches
        // the three bags; both openGiftBags and the notification path return through here.
        Host.await(() -> list.getAdapter().getCount() == 3);
        return list;
    }

    private static String text(View row, String idName) {
        return ((TextView) row.findViewById(RUtils.addRInfo(row.getContext(), "id", idName))).getText().toString();
    }

    private static void claim(ListView list, int row) {
        // getView with a null convertView inflates a fresh row for that position, and its claim
        // button is clicked directly, without the row being laid out on screen.
        list.getAdapter().getView(row, null, list).findViewById(RUtils.addRInfo(list.getContext(), "id", "buer_btn_getgift")).performClick();
    }

    /** A dialog the gift-bag list shows in its own fragment manager, once it is there. */
    private static Fragment shown(Fragment dialog, String tag) {
        // Both checks are needed: a fragment can already be found by its tag after its commit,
        // before its view exists.
        Host.await(() -> {
            Fragment f = dialog.getChildFragmentManager().findFragmentByTag(tag);
            return f != null && f.getView() != null;
        });
        return dialog.getChildFragmentManager().findFragmentByTag(tag);
    }

    @Test
    public void userCenterListsTheBagsAndARowOpensItsDetails() {
        ExampleGameActivity game = login("13800000071");
        ListView list = openGiftBags(game);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("新手礼包", text(row, "buer_tv_gift_name"));
        assertEquals("截止日期:2099-12-31", text(row, "buer_tv_gift_deadline"));
        assertEquals("领取", text(row, "buer_btn_getgift"));

        // Tapping a row itself, here row 1, opens that bag's details rather than claiming it.
        list.performItemClick(null, 1, 1);
        Fragment detail = shown(Host.fragment(game, "giftBagDialog"), "giftContentDialog");
        assertEquals("每日礼包", ((TextView) Host.view(detail, "buer_tv_gift_name_detail")).getText().toString());
        assertEquals("在游戏设置中输入兑换码", ((TextView) Host.view(detail, "buer_tv_gift_getgift_detail")).getText().toString());

        // The list is closed before the claim's reply comes.
        Fragment bags = Host.fragment(game, "giftBagDialog");
        ShadowToast.reset();
        // Counts the gamecode requests before the claim, so the wait below ends once the server
        // has received at least one more.
        int reloads = Host.server().received("api:gamecode").size();
        claim(list, 2);
        // The dialog is closed and its transaction run before the claim's reply can arrive.
        Host.view(bags, "buer_iv_close_dia").performClick();
        game.getFragmentManager().executePendingTransactions();
        Host.await(() -> Host.server().received("api:gamecode").size() > reloads);
        // ShadowToast.reset above means a null latest toast shows no toast appeared after the list
        // was closed.
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aGiftsDetailsOutliveRecreationAndShowEmbeddedInAView() {
        // A plain Activity is enough here, since showing the details needs no login.
        ActivityController<Activity> c = Robolectric.buildActivity(Activity.class).setup();
        GiftDatas gift = new GiftDatas();
        gift.setName("每日礼包");
        new GiftContentDialog(gift).show(c.get().getFragmentManager(), "giftContentDialog");
        c.get().getFragmentManager().executePendingTransactions();
        // recreate destroys and rebuilds the activity; the fragment found by tag afterwards is the
        // restored one, and it must still show the gift's name.
        c.recreate();
        assertEquals("每日礼包", ((TextView) Host.view(Host.fragment(c.get(), "giftContentDialog"), "buer_tv_gift_name_detail")).getText().toString());

        GiftContentDialog embedded = new GiftContentDialog(gift);
        // Added as an ordinary fragment into the content view instead of being shown as a dialog;
        // commitNow makes its view exist before the assertion.
        c.get().getFragmentManager().beginTransaction().add(android.R.id.content, embedded).commitNow();
        assertEquals("每日礼包", ((TextView) Host.view(embedded, "buer_tv_gift_name_detail")).getText().toString());
    }

    @Test
    public void claimingShowsTheCodeOnceAndTheCodesTabListsIt() {
        ExampleGameActivity game = login("13800000072");
        ListView list = openGiftBags(game);
        Fragment dialog = Host.fragment(game, "giftBagDialog");
        claim(list, 0);
        Fragment codeDialog = shown(dialog, "getGiftCodeDialog");
        String code = ((TextView) Host.view(codeDialog, "buer_tv_gift_code")).getText().toString();
        assertTrue(code.startsWith("G101"));
        Host.click(codeDialog, "buer_btn_copy_code");
        ClipboardManager cm = (ClipboardManager) game.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copy button puts exactly the shown code on the system clipboard as the first item of
        // the primary clip.
        assertEquals(code, cm.getPrimaryClip().getItemAt(0).getText().toString());
        // The row's button changes to "claimed" only after the list refreshes, so a freshly built
        // row is polled.
        Host.await(() -> "已领取".equals(text(list.getAdapter().getView(0, null, list), "buer_btn_getgift")));

        Host.click(dialog, "buer_rb_select_case_number");
        // Selecting the codes tab shows its fragment from the same child manager, and that
        // fragment must no longer be hidden.
        Fragment codes = dialog.getChildFragmentManager().findFragmentByTag("numberCaseFrgment");
        assertFalse(codes.isHidden());
        ListView claimed = Host.view(codes, "buer_lv_gift_bag");
        // The codes list fills from the server, so its count is polled until the one claimed code
        // appears.
        Host.await(() -> claimed.getAdapter().getCount() == 1);
        assertEquals("礼包码:" + code, text(claimed.getAdapter().getView(0, null, claimed), "buer_main_text_content"));
    }

    @Test
    public void theGiftNotificationOpensTheGiftBagsAndAStaleClaimGetsTheServersMessage() throws Exception {
        ExampleGameActivity game = login("13800000073");
        ListView stale = openGiftBags(game);
        UserExtraData role = new UserExtraData();
        // Role data of type 3 for server "1", role "r1" is submitted, and only then is
        // notification 1 awaited.
        role.setDataType(3);
        role.setServerID("1");
        role.setRoleID("r1");
        BeApi.getInstance().submitExtendData(game, role);
        NotificationManager nm = (NotificationManager) game.getSystemService(Context.NOTIFICATION_SERVICE);
        Host.await(() -> shadowOf(nm).getNotification(1) != null);
        Notification n = shadowOf(nm).getNotification(1);
        assertEquals("Gift", n.getChannelId());
        // The notification must use the "Gift" channel, and its content intent must be immutable.
        assertTrue(shadowOf(n.contentIntent).isImmutable());

        // Sending the intent opens a second gift-bag list, distinct from the one already open;
        // notification 1 is cancelled and BeWorker.notifyNotification is cleared.
        n.contentIntent.send();
        ListView list = bagList(game);
        assertNotSame(stale, list);
        assertNull(shadowOf(nm).getNotification(1));
        assertFalse(BeWorker.notifyNotification);

        // Claimed in the gift bags the notification opened, then again from the list under them.
        claim(list, 1);
        Fragment opened = Host.fragment(game, "giftBagDialog");
        Host.click(shown(opened, "getGiftCodeDialog"), "buer_iv_close_dia");
        Host.click(opened, "buer_iv_close_dia");
        // The list underneath was never refreshed, so row 1 still offers a claim; claiming it
        // again must bring up the server's already-claimed message as a toast.
        assertEquals("领取", text(stale.getAdapter().getView(1, null, stale), "buer_btn_getgift"));
        claim(stale, 1);
        Host.await(() -> "已领取过该礼包".equals(ShadowToast.getTextOfLatestToast()));
    }
}
