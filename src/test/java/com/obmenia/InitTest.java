/*
 * Robolectric tests of SDK start-up against the local test server. They cover calls refused before
 * init, the init result, activation and emulator reports sent only once, the consent dialog the
 * server can ask for and its refusal, the Xiaomi network guide, a newer-build download, lifecycle
 * fan-out and the exit flow. Tests share the server and SDK singletons, so any server flag a test
 * changes is restored in finally.
 */
package com.obmenia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.os.Bundle;

import com.obmenia.connect.ConnectSDK;
import com.obmenia.example.ExampleGameActivity;
import com.obmenia.example.Host;
import com.obmenia.sdk.BeApi;
import com.obmenia.sdk.dialog.ExitDialog;
import com.obmenia.sdk.net.status.BaseInfo;
import com.obmenia.sdk.permission.MiUIGuidelineDialog;
import com.obmenia.sdk.permission.ProtocolDialog;
import com.obmenia.sdk.utils.SPUtils;
import com.obmenia.sdk.versionupdates.DownloadManagerUtils;
import com.obmenia.standin.StandInServer;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.security.Permission;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** Init on the official channel: consent, the init result and its gate, the reports after it, lifecycle, exit. */
@RunWith(RobolectricTestRunner.class)
public class InitTest {

    /**
     * Starts the shared server once per class so every test's requests have somewhere to go.
     */
    @BeforeClass
    public static void startServer() {
        Host.server();
    }

    /** ConnectSDK counts init calls and keeps isInit: each test starts with a new one. */
    @Before
    public void freshConnectSdk() throws Exception {
        // Clearing the private static field by reflection makes the next use build a new
        // ConnectSDK.
        Field f = ConnectSDK.class.getDeclaredField("mInstance");
        f.setAccessible(true);
        f.set(null, null);
        ConnectSDK.isInit = false;
    }

    @Test
    public void beforeInitCallsAreRefusedThenInitReportsOneAndReportsOnce() {
        Context app = RuntimeEnvironment.getApplication();
        StandInServer server = Host.server();
        // Counts are taken first because the server keeps requests from earlier tests. Later
        // lookups index from these offsets.
        int activations = server.received("activate").size(), emulators = server.received("emulator").size();
        int versions = server.received("api:version_check").size();
        // A bare Activity rather than the game, so no init has run when the four calls are made.
        Activity plain = Robolectric.buildActivity(Activity.class).setup().get();
        BeApi api = BeApi.getInstance();
        api.login(plain);
        api.pay(plain, new PayParams());
        api.logout(plain);
        api.exit(plain);
        // Each refused call shows one toast, so four calls mean four toasts; the last one must be
        // the wait-for-init text.
        Host.await(() -> ShadowToast.shownToastCount() == 4);
        assertEquals("请等待初始化完成稍后再试", ShadowToast.getTextOfLatestToast());

        // Host.game() starts the game activity, which runs init. Its results list records
        // callbacks as strings such as init:1.
        ExampleGameActivity game = Host.game();
        assertEquals(List.of("init:1"), game.results);
        assertTrue(ConnectSDK.isInit);
        // Activation and emulator detection finish in the background, so the test waits for both
        // preference values before reading the requests.
        Host.await(() -> (Boolean) SPUtils.get(app, "jihuo", false) && "SIMULATOR".equals(SPUtils.get(app, "SIMULATOR", "")));
        // Indexing with the earlier count picks the first activate request sent during this test.
        Map<String, Object> activate = server.received("activate").get(activations);
        assertEquals("3", activate.get("step"));
        assertTrue((String) activate.get("des_data_plain"), ((String) activate.get("des_data_plain")).startsWith("{\"root\":"));
        assertTrue(((String) server.received("emulator").get(emulators).get("des_data_plain")).contains("\"virtual\""));
        // The OAID observer's value goes with every request after init.
        assertFalse(BaseInfo.gOAId.isEmpty());
        // The version check comes after init and must carry the same oaid value.
        Host.await(() -> server.received("api:version_check").size() == versions + 1);
        assertEquals(BaseInfo.gOAId, server.received("api:version_check").get(versions).get("oaid"));

        // Init called again: reported again, but activation and emulator reports stay at one.
        api.initSDK(game, null, game);
        // Two waits: one for the second init result and one for the version check that the repeat
        // init sends again.
        Host.await(() -> game.results.size() == 2);
        Host.await(() -> server.received("api:version_check").size() == versions + 2);
        assertEquals(List.of("init:1", "init:1"), game.results);
        // Exactly one activate and one emulator request in total, even after two inits.
        assertEquals(activations + 1, server.received("activate").size());
        assertEquals(emulators + 1, server.received("emulator").size());
    }

    @Test
    public void consentAskedByTheServerComesFirstThenInitGoesOn() {
        Context app = RuntimeEnvironment.getApplication();
        // The server now asks for consent, so the game's start shows ProtocolGuideline before any
        // init result.
        askConsent(1);
        try {
            ExampleGameActivity game = Robolectric.buildActivity(ExampleGameActivity.class).setup().get();
            ProtocolDialog dialog = Host.fragment(game, "ProtocolGuideline");
            assertTrue(game.results.isEmpty());
            // The right button agrees. Init then continues, and GUIDELINE is stored as true.
            Host.click(dialog, "buer_tv_dialog_right");
            Host.await(() -> !game.results.isEmpty());
            assertEquals(List.of("init:1"), game.results);
            assertTrue((Boolean) SPUtils.get(app, "GUIDELINE", false));

            // Agreed once: the next start asks no more.
            ExampleGameActivity again = Host.game();
            assertEquals(List.of("init:1"), again.results);
            // No consent dialog is added at all on the second start.
            assertEquals(null, again.getFragmentManager().findFragmentByTag("ProtocolGuideline"));
        } finally {
            // Reset in finally so later tests start without the consent dialog, even when an
            // assertion here fails.
            askConsent(0);
        }
    }

    @Test
    public void consentRefusedEndsTheGame() {
        askConsent(1);
        try {
            ExampleGameActivity game = Robolectric.buildActivity(ExampleGameActivity.class).setup().get();
            ProtocolDialog dialog = Host.fragment(game, "ProtocolGuideline");
            // The left button refuses: the game is finished and System.exit(0) is called, which
            // exitStatus turns into a return value.
            assertEquals(0, exitStatus(() -> Host.click(dialog, "buer_tv_dialog_left")));
            assertTrue(game.isFinishing());
            // The process would be gone; close the dialog so the next showOnlyBySdk is not held up.
            dialog.dismissAllowingStateLoss();
            // Waits until the dialog is actually gone before checking that no init result arrived.
            Host.await(() -> dialog.getDialog() == null);
            assertTrue(game.results.isEmpty());
            assertFalse((Boolean) SPUtils.get(game, "GUIDELINE", false));
        } finally {
            askConsent(0);
        }
    }

    @Test
    public void onXiaomiTheNetworkGuideComesBeforeInit() {
        // The manufacturer reported by Build becomes Xiaomi, so start-up shows the MiuiGuideline
        // dialog before init.
        ShadowBuild.setManufacturer("Xiaomi");
        ExampleGameActivity game = Robolectric.buildActivity(ExampleGameActivity.class).setup().get();
        MiUIGuidelineDialog dialog = Host.fragment(game, "MiuiGuideline");
        assertTrue(game.results.isEmpty());
        // Here the left button continues; init then reports and the guide's flag is stored.
        Host.click(dialog, "buer_tv_dialog_left");
        Host.await(() -> !game.results.isEmpty());
        assertEquals(List.of("init:1"), game.results);
        assertTrue((Boolean) SPUtils.get(game, "MIUI_GUIDELINE", false));
    }

    @Test
    public void aNewerBuildIsDownloaded() {
        String url = Host.server().baseUrl() + "/apk/game-2.0.apk";
        // The server now offers version 2.0 at this URL in its version_check reply.
        Host.server().setNewVersion(url, "2.0");
        try {
            // The device's download manager, which startDown checks is enabled.
            PackageInfo downloads = new PackageInfo();
            downloads.packageName = "com.android.providers.downloads";
            downloads.applicationInfo = new ApplicationInfo();
            downloads.applicationInfo.packageName = downloads.packageName;
            // Registering the package makes the downloads provider look installed to the package
            // manager.
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(downloads);
            ExampleGameActivity game = Host.game();
            DownloadManager dm = (DownloadManager) game.getSystemService(Context.DOWNLOAD_SERVICE);
            // Waits for exactly one enqueued request, since the check runs after init in the
            // background.
            Host.await(() -> shadowOf(dm).getRequestCount() == 1);
            // The download id is stored under DOWNLOADTASKTAG, with 0L as the fallback when it is
            // absent. It is then used to fetch the request and compare its URI.
            long id = (Long) SPUtils.get(game, DownloadManagerUtils.DOWNLOADTASKTAG, 0L);
            assertEquals(url, shadowOf(shadowOf(dm).getRequest(id)).getUri().toString());
        } finally {
            // Clears the offer so later starts of the game see no update.
            Host.server().setNewVersion(null, null);
        }
    }

    @Test
    public void lifecycleReachesEachRegisteredCallbackInOrder() {
        List<String> calls = new ArrayList<>();
        // Two callbacks, a then b. Their order is the order the recorded calls must show.
        BeSdk.getInstance().setActivityCallback(recorder("a", calls));
        BeSdk.getInstance().setActivityCallback(recorder("b", calls));
        ActivityController<ExampleGameActivity> c = Robolectric.buildActivity(ExampleGameActivity.class).setup();
        ExampleGameActivity game = c.get();
        Host.await(() -> !game.results.isEmpty());
        // Waits for init so start-up callbacks are over, then clears them; only the calls below
        // are checked.
        calls.clear();
        // restart brings onRestart and onStart, and the controller then resumes, so the expected
        // list has them in that order.
        c.pause().stop().restart().resume().newIntent(new Intent()).saveInstanceState(new Bundle());
        // These four have no controller step, so they are called on the activity directly.
        game.onConfigurationChanged(new Configuration());
        game.onWindowFocusChanged(true);
        shadowOf(game).callOnActivityResult(1, Activity.RESULT_OK, new Intent());
        game.onRequestPermissionsResult(2, new String[0], new int[0]);
        // BUER_IS_BUER_EXITDIALOG is on: the SDK ends the process after the callbacks.
        assertEquals(0, exitStatus(c::destroy));
        List<String> expected = new ArrayList<>();
        for (String m : new String[]{"onPause", "onStop", "onRestart", "onStart", "onResume", "onNewIntent", "onSaveInstanceState",
                "onConfigurationChanged", "onWindowFocusChanged", "onActivityResult", "onRequestPermissionsResult", "onDestroy"}) {
            // Each event expects a then b, so the list checks both fan-out order and event order.
            // For example, it begins a onPause, b onPause, a onStop.
            expected.addAll(Arrays.asList("a " + m, "b " + m));
        }
        assertEquals(expected, calls);
    }

    @Test
    public void exitAsksFirstThenReportsTrue() {
        ExampleGameActivity game = Host.game();
        BeApi.getInstance().exit(game);
        // Exit first shows ExitDialog; until it is answered, results still hold only the init
        // entry.
        ExitDialog dialog = Host.fragment(game, "ExitDialog");
        assertEquals(List.of("init:1"), game.results);
        // The right button confirms, and exit reports true.
        Host.click(dialog, "buer_tv_dialog_right");
        assertEquals(List.of("init:1", "exit:true"), game.results);
    }

    @Test
    @Config(application = NoExitDialogApp.class)
    public void withoutTheExitDialogExitReportsTrueAtOnce() {
        ExampleGameActivity game = Host.game();
        BeApi.getInstance().exit(game);
        assertEquals(List.of("init:1", "exit:true"), game.results);
        // With the dialog turned off, no ExitDialog fragment is ever added.
        assertEquals(null, game.getFragmentManager().findFragmentByTag("ExitDialog"));
    }

    /** The game's application with meta-data BUER_IS_BUER_EXITDIALOG false. */
    public static class NoExitDialogApp extends BeApplication {
        /**
         * The metadata flag is written into the package info before super.onCreate, so it is in
         * place before start-up runs.
         */
        @Override
        public void onCreate() {
            shadowOf(getPackageManager()).getInternalMutablePackageInfo(getPackageName())
                    .applicationInfo.metaData.putBoolean("BUER_IS_BUER_EXITDIALOG", false);
            super.onCreate();
        }
    }

    /** The server's consent flag (update's tc_state), fetched again so BaseInfo holds it. */
    private static void askConsent(int showXy) {
        // The count is taken before asking, so the wait knows a fresh update request has been
        // made.
        int before = Host.server().received("api:update").size();
        Host.server().setShowXy(showXy);
        // Fetches update again so BaseInfo.show_xy takes the new value. The wait needs both a new
        // request and that value.
        DoMain.check(RuntimeEnvironment.getApplication());
        Host.await(() -> Host.server().received("api:update").size() > before && BaseInfo.show_xy == showXy);
    }

    /** Runs r with System.exit blocked; the status it asked for. */
    private static int exitStatus(Runnable r) {
        // The manager allows every permission but turns an exit into a SecurityException carrying
        // the status. This catches System.exit without ending the test JVM.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException(String.valueOf(status));
            }
        });
        try {
            r.run();
        } catch (SecurityException e) {
            return Integer.parseInt(e.getMessage());
        } finally {
            // Always removed, so no later test runs with exit blocked.
            System.setSecurityManager(null);
        }
        // Reaching here means r returned without exiting, which fails the test.
        fail("no exit");
        return -1;
    }

    private static MainActivityCallback recorder(String name, List<String> calls) {
        // Records each callback as the name plus the method, for example "a onPause", into the
        // shared list.
        return new MainActivityCallback() {
            private void add(String m) {
                calls.add(name + " " + m);
            }

            @Override public void onRequestPermissionsResult(int req, String[] perms, int[] grants) { add("onRequestPermissionsResult"); }
            @Override public void onActivityResult(int req, int res, Intent data) { add("onActivityResult"); }
            @Override public void onCreate(Activity activity, Bundle state) { add("onCreate"); }
            @Override public void onStart(Activity activity) { add("onStart"); }
            @Override public void onResume(Activity activity) { add("onResume"); }
            @Override public void onPause(Activity activity) { add("onPause"); }
            @Override public void onStop(Activity activity) { add("onStop"); }
            @Override public void onDestroy(Activity activity) { add("onDestroy"); }
            @Override public void onRestart(Activity activity) { add("onRestart"); }
            @Override public void onConfigurationChanged(Configuration c) { add("onConfigurationChanged"); }
            @Override public void onSaveInstanceState(Bundle out) { add("onSaveInstanceState"); }
            @Override public void onBackPressed() { add("onBackPressed"); }
            @Override public void onNewIntent(Intent intent) { add("onNewIntent"); }
            @Override public void onWindowFocusChanged(boolean focus) { add("onWindowFocusChanged"); }
        };
    }
}
