// Stand-in for the device-environment/OAID library: root flag, OAID and emulator probe,
// computed from the device's own Build values and ANDROID_ID.
package com.u2020.sdk.env;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class Tattoo {

    public interface O {
        void valid(String oaid);
    }

    public interface CallBack {
        void onComplete(JSONObject json);
    }

    private static final String[] SU_PATHS = {"/system/bin/su", "/system/xbin/su", "/sbin/su",
            "/system/sd/xbin/su", "/data/local/su", "/data/local/bin/su", "/data/local/xbin/su", "/su/bin/su"};

    // Root flag: a su binary exists in one of the usual places.
    public static boolean b() {
        for (String p : SU_PATHS) {
            if (new File(p).exists()) {
                return true;
            }
        }
        return false;
    }

    // OAID: a stable value derived from ANDROID_ID.
    public static void o(Context context, O o) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        o.valid(UUID.nameUUIDFromBytes(String.valueOf(id).getBytes(StandardCharsets.UTF_8)).toString());
    }

    // "a": 1 = real device, 0 = emulator; "b": root; "c": cpu.
    public static void env(Context context, CallBack callBack) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("a", isEmulator() ? 0 : 1);
        json.put("b", b());
        json.put("c", Build.HARDWARE);
        callBack.onComplete(json);
    }

    private static boolean isEmulator() {
        String f = String.valueOf(Build.FINGERPRINT), m = String.valueOf(Build.MODEL), h = String.valueOf(Build.HARDWARE);
        return f.startsWith("generic") || f.contains("emulator") || f.contains("unknown")
                || m.contains("Emulator") || m.contains("Android SDK built for") || m.startsWith("sdk_gphone")
                || h.contains("goldfish") || h.contains("ranchu") || h.contains("vbox");
    }
}
