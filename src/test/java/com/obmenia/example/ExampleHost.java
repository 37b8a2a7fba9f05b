/*
 * Runs the whole start path once as a JUnit test under Robolectric and prints what it sees. It
 * waits for the application's update request, builds the example game, then prints the request,
 * the URLs BaseInfo kept and the game's results. It asserts nothing; a timeout in Host.await is
 * its only way to fail.
 */
package com.obmenia.example;

import com.obmenia.sdk.net.status.BaseInfo;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the SDK in its host: the stand-in server, the application from the manifest, then the example game.
 * Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleHost {

    @BeforeClass
    public static void startServer() {
        Host.server();
    }

    @Test
    public void run() {
        System.out.println("application started: " + RuntimeEnvironment.getApplication().getClass().getName());
        // The update is sent while the application is created, so it is awaited before its
        // parameters are printed.
        Host.await(() -> !Host.server().received("api:update").isEmpty());
        System.out.println("update sent: " + Host.server().received("api:update").get(0));
        ExampleGameActivity game = Host.game();
        System.out.println("agreement " + BaseInfo.argeement_url + ", privacy " + BaseInfo.ysxy_url + ", service " + BaseInfo.zxkf_url);
        System.out.println("game received: " + game.results);
    }
}
