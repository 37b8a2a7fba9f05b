/*
 * Runs the SDK under an application that writes channel 35 and control type pay into its manifest
 * meta-data before its own onCreate. It checks that the example game's init reports code 1, that
 * the channel is 35 both in BeApi and in the activate request, that the channel's user-pay state
 * is inited, and that the pay plugin supports pay. It then sets the channel SDK's exit code and
 * checks that BeApi's exit kills the process.
 */
package com.obmenia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Process;

import com.obmenia.connect.ConnectSDK;
import com.obmenia.example.ExampleGameActivity;
import com.obmenia.example.Host;
import com.obmenia.plugin.PayPlugin;
import com.obmenia.sdk.BeApi;
import com.obmenia.third.BaseTUserPay;
import com.xiaomi.gamecenter.sdk.MiCommplatform;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowProcess;

import java.util.List;

/** Init and exit on a third channel (BUER_CHANNELID 35): through the plugins and Tsdk to the channel SDK. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ThirdChannelInitTest.ThirdChannelApp.class)
public class ThirdChannelInitTest {

    /** The game's application with meta-data BUER_CHANNELID 35 and the channel's pay named supported. */
    public static class ThirdChannelApp extends BeApplication {
        @Override
        public void onCreate() {
            // The meta-data is edited in the package info that Robolectric keeps, and before
            // super.onCreate, so the application reads channel 35 when it starts.
            Bundle meta = shadowOf(getPackageManager()).getInternalMutablePackageInfo(getPackageName())
                    .applicationInfo.metaData;
            meta.putInt("BUER_CHANNELID", 35);
            meta.putString("BUER_CONTROL_TYPE", "pay");
            super.onCreate();
        }
    }

    @BeforeClass
    public static void startServer() {
        Host.server();
    }

    @Test
    public void initGoesThroughTheChannelSdkAndExitIsTheChannelSdks() {
        ExampleGameActivity game = Host.game();
        assertEquals(List.of("init:1"), game.results);
        assertTrue(ConnectSDK.isInit);
        assertEquals("35", BeApi.getChannel());
        // String.valueOf lets the state be compared by its text, whatever its type.
        assertEquals("StateInited", String.valueOf(BaseTUserPay.state));
        assertTrue(PayPlugin.getInstance().isSupport("pay"));
        Host.await(() -> !Host.server().received("activate").isEmpty());
        // The platform parameter of the activate request carries the channel id.
        assertEquals("35", Host.server().received("activate").get(0).get("platform"));

        // The channel SDK's exit ends the process on its code 10001; the game gets no exit result.
        MiCommplatform.setExitCode(10001);
        BeApi.getInstance().exit(game);
        // ShadowProcess records the kill instead of ending the test JVM, so it can be polled.
        Host.await(() -> ShadowProcess.wasKilled(Process.myPid()));
        assertEquals(List.of("init:1"), game.results);
    }
}
