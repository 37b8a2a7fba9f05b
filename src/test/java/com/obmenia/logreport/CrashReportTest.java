/*
 * Checks crash reporting across two inits. An exception thrown on a bare thread after the first
 * game start must not be sent right away. The second game start must send exactly one sdkErrorLog
 * request carrying it, with type 2, and then leave no stored crash. crashes() narrows the server's
 * recorded sdkErrorLog requests to those whose content mentions the test's exception text.
 */
package com.obmenia.logreport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.obmenia.example.Host;
import com.obmenia.sdk.utils.crash.CrashUtil;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/** A crash kept by CrashHandler is uploaded at the next init, then deleted (own class: initSDK allows 3 calls). */
@RunWith(RobolectricTestRunner.class)
public class CrashReportTest {

    @BeforeClass
    public static void startServer() {
        Host.server();
    }

    private static List<Map<String, Object>> crashes() {
        return Host.server().received("sdkErrorLog").stream()
                .filter(p -> String.valueOf(p.get("content")).contains("boom in the game")).collect(Collectors.toList());
    }

    @Test
    public void aCrashIsUploadedAtTheNextInitThenDeleted() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // First init; the crash below happens after it.
        Host.game();
        Thread t = new Thread(() -> {
            throw new IllegalStateException("boom in the game");
        });
        t.start();
        // join returns only after the thread has died, so its uncaught exception has been handled
        // by then.
        t.join();
        // Nothing is sent at crash time; the upload waits for the next init.
        assertEquals(0, crashes().size());

        Host.game();
        // Both conditions must hold: exactly one upload, and no crash info left stored.
        Host.await(() -> crashes().size() == 1 && CrashUtil.getCrashHandlerInfo(app) == null);
        Map<String, Object> p = crashes().get(0);
        assertEquals("2", String.valueOf(p.get("type")));
        assertTrue(String.valueOf(p.get("content")).contains("\t \nat ")); // one stack frame a line
    }
}
