package com.welrinex.permission;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;

import com.obmenia.BeSdk;
import com.obmenia.MainActivityCallback;
import com.obmenia.example.ExampleGameActivity;
import com.obmenia.example.Host;
import com.obmenia.sdk.BeApi;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

/** After login the permissions of buer_permission.json are asked for; the answers reach BeApi.onRequestPermissionsResult. */
@RunWith(RobolectricTestRunner.class)
public class PermissionTest {
    /**
     * Extra keys of the platform's permission-request intent; the request is read and the answer
     * is built with the same keys.
     */
    private static final String NAMES = "android.content.pm.extra.REQUEST_PERMISSIONS_NAMES";
    private static final String RESULTS = "android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS";
    private static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;

    @BeforeClass
    public static void startServer() {
        Host.server();
    }

    /** Logs a new player in by SMS code; returns the answers BeApi passes on, as "permission:result". */
    private static List<String> loginBySms(ExampleGameActivity game, String phone) {
        List<String> answers = new ArrayList<>();
        BeSdk.getInstance().setActivityCallback((MainActivityCallback) Proxy.newProxyInstance(PermissionTest.class.getClassLoader(),
                new Class<?>[]{MainActivityCallback.class}, (proxy, m, a) -> {
                    // Only permission results are recorded: a[1] is the permissions array and a[2]
                    // the grant results, and only the first entry of each is kept.
                    if (m.getName().equals("onRequestPermissionsResult")) {
                        answers.add(((String[]) a[1])[0] + ":" + ((int[]) a[2])[0]);
                    }
                    // A proxy must return a value that fits the method's return type; null for a
                    // primitive boolean would fail on unboxing, so boolean methods get false.
                    return m.getReturnType() == boolean.class ? false : null;
                }));
        Host.loginBySms(game, phone);
        return answers;
    }

    /** The system's request for storage, answered with the given result; none, as an interrupted request answers. */
    private static void answerStorage(Activity game, int... result) {
        // The request starts some time after login, so wait until an activity start is queued.
        Host.await(() -> shadowOf(game).peekNextStartedActivity() != null);
        Intent request = shadowOf(game).getNextStartedActivity();
        assertArrayEquals(new String[]{STORAGE}, request.getStringArrayExtra(NAMES));
        // With no result values, both arrays in the answer are empty, as in an interrupted
        // request; the third test shows this arrives as -1.
        shadowOf(game).receiveResult(request, Activity.RESULT_OK,
                new Intent().putExtra(NAMES, result.length == 0 ? new String[0] : new String[]{STORAGE}).putExtra(RESULTS, result));
        // Runs the posted work so the answer reaches the callback before the test asserts.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void afterLoginPermissionsAreAskedAndAnswersReachBeApi() {
        ExampleGameActivity game = Host.game();
        List<String> answers = loginBySms(game, "13800000001");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        assertEquals(NbxStyle.SingleDialogDesc, NbxPermissionUtils.nbxStyle); // the settings name a guideline
        answerStorage(game, 0);
        // From Android 10 the phone-state entry is the SDK's own, granted without the system.
        assertTrue(answers.contains("nbx_" + Manifest.permission.READ_PHONE_STATE + ":0"));
        // The storage answer is the last one passed on; 0 is PackageManager.PERMISSION_GRANTED.
        assertEquals(STORAGE + ":0", answers.get(answers.size() - 1));
    }

    @Test
    public void aDeniedPermissionReachesBeApiAsDenied() {
        ExampleGameActivity game = Host.game();
        List<String> answers = loginBySms(game, "13800000002");
        // -1 is PackageManager.PERMISSION_DENIED.
        answerStorage(game, -1);
        assertEquals(STORAGE + ":-1", answers.get(answers.size() - 1));
        assertTrue(NbxSharedPreferencesUtils.getBool(game, "nbx_permission", STORAGE + "_noask")); // next time: app settings
        assertFalse(NbxSharedPreferencesUtils.getBool(game, "nbx_permission", STORAGE)); // kept as not granted
    }

    @Test
    public void anInterruptedRequestIsARefusalThatIsAskedAgain() {
        ExampleGameActivity game = Host.game();
        List<String> answers = loginBySms(game, "13800000003");
        answerStorage(game);
        assertEquals(STORAGE + ":-1", answers.get(answers.size() - 1));
        // Unlike a denial, the _noask flag stays false, so the permission is asked for again next
        // time.
        assertFalse(NbxSharedPreferencesUtils.getBool(game, "nbx_permission", STORAGE + "_noask"));
    }
}
