/*
 * Drives SplashActivity under Robolectric through its consent dialog. Agreeing must launch
 * ExampleGameActivity, finish the splash and store the GUIDELINE flag, so that a second splash
 * skips the dialog. Refusing must end the process with exit status 0, start nothing and leave the
 * flag unset. Both tests build their splash through splash(), which runs the main looper past the
 * fade-in before the dialog is looked up.
 */
package com.obmenia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.obmenia.example.ExampleGameActivity;
import com.obmenia.example.Host;
import com.obmenia.sdk.activity.SplashActivity;
import com.obmenia.sdk.utils.SPUtils;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.security.Permission;
import java.time.Duration;

/** The splash: consent on the first start, then the game's activity named by Splash_Activity. */
@RunWith(RobolectricTestRunner.class)
public class SplashTest {

    @BeforeClass
    public static void startServer() {
        Host.server();
    }

    @Test
    public void agreedOnceTheSplashStartsTheGame() {
        SplashActivity splash = splash();
        Fragment dialog = Host.fragment(splash, "NbxProtectDialog");
        WebSettings page = Host.<WebView>view(dialog, "nbx_first_activity_web").getSettings();
        assertFalse(page.getAllowUniversalAccessFromFileURLs()); // its script reads no local files
        assertFalse(page.getAllowFileAccessFromFileURLs());
        // Nothing has been started before the click, so the launch seen next can only come from
        // the enable button.
        assertNull(shadowOf(splash).getNextStartedActivity());
        Host.click(dialog, "nbx_first_activity_enable_btn");
        assertEquals(ExampleGameActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
        // The flag is read with a false default, so a key that was never written counts as not
        // agreed.
        assertTrue((Boolean) SPUtils.get(splash, "GUIDELINE", false));

        // Agreed: the next start goes straight on.
        SplashActivity again = splash();
        // Preferences persist within one test, so the GUIDELINE flag written above is what lets
        // this second splash skip the dialog.
        assertNull(again.getFragmentManager().findFragmentByTag("NbxProtectDialog"));
        Intent next = shadowOf(again).getNextStartedActivity();
        assertEquals(ExampleGameActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void refusedTheGameEnds() {
        SplashActivity splash = splash();
        Fragment dialog = Host.fragment(splash, "NbxProtectDialog");
        // Turns System.exit into a SecurityException that carries its status, so the refusal can
        // be observed without ending the JVM. checkPermission is left empty so that installing and
        // later removing this manager is itself allowed.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            Host.click(dialog, "nbx_first_activity_disable_btn");
            // Reached only if the refusal returned normally without calling System.exit.
            fail("no exit");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            // Removed in finally so later tests run without the throwing exit check.
            System.setSecurityManager(null);
        }
        assertTrue(splash.isFinishing());
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertFalse((Boolean) SPUtils.get(splash, "GUIDELINE", false));
    }

    /** A splash started as the launcher, past its 1.5 s fade-in. */
    private static SplashActivity splash() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Two seconds of virtual main-looper time cover the 1.5 s fade-in, so the dialog can be
        // found right after this returns.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return splash;
    }
}
