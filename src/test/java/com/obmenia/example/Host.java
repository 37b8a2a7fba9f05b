package com.obmenia.example;

import android.app.Activity;
import android.app.Fragment;
import android.view.View;

import com.obmenia.sdk.utils.RUtils;
import com.obmenia.standin.StandInServer;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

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
    private static StandInServer server;

    private Host() {
    }

    /** The port of BUER_DOMAIN in the SDK's settings. */
    public static int port() {
        Properties p = new Properties();
        try (FileInputStream in = new FileInputStream("src/main/assets/be_developer_config.properties")) {
            p.load(in);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        return URI.create(p.getProperty("BUER_DOMAIN").trim()).getPort();
    }

    /** The stand-in on the configured port, started once. */
    public static synchronized StandInServer server() {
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
            server = null;
        }
    }

    /** The example game, created and resumed, after the SDK reported its init result. */
    public static ExampleGameActivity game() {
        ExampleGameActivity game = Robolectric.buildActivity(ExampleGameActivity.class).setup().get();
        await(() -> !game.results.isEmpty());
        return game;
    }

    /** Runs the main looper until the condition holds; server replies arrive on other threads. */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        ShadowLooper.idleMainLooper();
    }

    /** The SDK fragment shown under that tag, once it is there. */
    @SuppressWarnings("unchecked")
    public static <T extends Fragment> T fragment(Activity activity, String tag) {
        await(() -> {
            activity.getFragmentManager().executePendingTransactions();
            Fragment f = activity.getFragmentManager().findFragmentByTag(tag);
            return f != null && f.getView() != null;
        });
        return (T) activity.getFragmentManager().findFragmentByTag(tag);
    }

    /** A view of the fragment by its id name, as the SDK looks it up. */
    @SuppressWarnings("unchecked")
    public static <T extends View> T view(Fragment fragment, String idName) {
        T v = (T) fragment.getView().findViewById(RUtils.addRInfo(fragment.getActivity(), "id", idName));
        if (v == null) {
            throw new AssertionError("no view " + idName);
        }
        return v;
    }

    /** Clicks the view by its id name and lets the main looper run. */
    public static void click(Fragment fragment, String idName) {
        view(fragment, idName).performClick();
        ShadowLooper.idleMainLooper();
    }
}
