/*
 * Static startup helpers: one reads a properties asset into a plain string map, the other checks
 * connectivity. Both swallow exceptions and fall back to a neutral result (an empty map, or
 * false), so callers need no try block.
 */
package com.obmenia;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.obmenia.sdk.log.Log;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class SDKTools {

    /** Loads a .properties asset; an unreadable asset gives an empty map. */
    public static Map<String, String> getAssetPropConfig(Context context, String assetFile) {
        Map<String, String> map = new HashMap<>();
        try {
            InputStream in = context.getAssets().open(assetFile);
            Properties props = new Properties();
            // Reading through an explicit UTF-8 reader, rather than Properties.load(InputStream),
            // which assumes ISO-8859-1, keeps non-Latin values intact.
            props.load(new InputStreamReader(in, "UTF-8"));
            in.close();
            // Entries are copied into a HashMap so callers get a Map<String, String>.
            // stringPropertyNames lists only keys whose key and value are both strings.
            for (String key : props.stringPropertyNames()) {
                map.put(key, props.getProperty(key));
            }
        } catch (Exception e) {
            Log.e("read " + assetFile + " failed: " + e.getMessage());
        }
        return map;
    }

    public static boolean isNetworkAvailable(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm.getActiveNetworkInfo();
            // With no active network the info is null. A network that is listed but not connected
            // also counts as unavailable.
            return info != null && info.isConnected();
        } catch (Exception e) {
            return false;
        }
    }
}
