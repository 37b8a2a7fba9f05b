package com.obmenia.example;

import com.obmenia.standin.StandInServer;

import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

/** The host's side of the tests: the stand-in server on the configured port, and waiting for replies. */
public final class Host {
    public static final int PORT = 18765;
    private static StandInServer server;

    private Host() {
    }

    /** The stand-in on the port be_developer_config.properties names, started once. */
    public static synchronized StandInServer server() {
        if (server == null) {
            try {
                server = StandInServer.start(PORT);
            } catch (java.io.IOException e) {
                throw new AssertionError(e);
            }
        }
        return server;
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
}
