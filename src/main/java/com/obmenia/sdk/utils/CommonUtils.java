/*
 * Gathers app and device facts for the SDK: ids from an asset file through AssetsUtils, a device
 * id, package version data and typed manifest meta-data lookups. The meta-data getters all go
 * through metaData, which yields an empty Bundle on any failure, so they return defaults instead
 * of throwing. It also holds a process-wide click debounce timestamp.
 */
package com.obmenia.sdk.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;

import com.obmenia.SDKTools;
import com.obmenia.other.AssetsUtils;

import java.util.UUID;

public class CommonUtils {
    /**
     * Time of the last isFastDoubleClick call that was not rejected; read and written under the
     * class lock.
     */
    private static long lastClickTime;

    /** Agent id from the beGamePlace.ini asset. */
    public static String getAgentId(Context context) {
        return AssetsUtils.getAId(context).trim();
    }

    /** Site id from the beGamePlace.ini asset. */
    public static String getSiteId(Context context) {
        return AssetsUtils.getSId(context).trim();
    }

    /** Device id: ANDROID_ID, or a random UUID kept in SPUtils "DEVICE_UUID" when that is empty. */
    public static String getDeviceParams(Context context) {
        // ANDROID_ID is tried first; if it is missing or the lookup throws, a random UUID is
        // created once and persisted through SPUtils, so later calls return the same value.
        String id = null;
        try {
            id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
        }
        if (TextUtils.isEmpty(id)) {
            id = (String) SPUtils.get(context, "DEVICE_UUID", "");
            if (TextUtils.isEmpty(id)) {
                id = UUID.randomUUID().toString();
                // Saving here keeps the fallback id stable across launches until the app's data is
                // cleared.
                SPUtils.put(context, "DEVICE_UUID", id);
            }
        }
        return id;
    }

    /** Host app versionName, "" if unknown. */
    public static String getVersion(Context context) {
        PackageInfo info = packageInfo(context);
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    /** Host app versionCode, 0 if unknown. */
    public static int getVersionInt(Context context) {
        PackageInfo info = packageInfo(context);
        // A result of 0 cannot be told apart from a real versionCode of 0.
        return info == null ? 0 : info.versionCode;
    }

    /** SDK version 2.0.5 as a number. */
    public static int getSdkVersionInt() {
        return 205;
    }

    private static PackageInfo packageInfo(Context context) {
        try {
            // Flags 0 asks only for basic package info, which includes the version fields.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Exception e) {
            return null;
        }
    }

    private static Bundle metaData(Context context) {
        try {
            Bundle b = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            // metaData is null when the manifest declares no meta-data entries; an empty Bundle
            // keeps the getters free of null checks.
            return b == null ? new Bundle() : b;
        } catch (Exception e) {
            return new Bundle();
        }
    }

    /** null if absent */
    public static Object getObjectFromMateData(Context context, String key) {
        return metaData(context).get(key);
    }

    /** "" if absent */
    public static String getStringFromMateData(Context context, String key) {
        Object o = getObjectFromMateData(context, key);
        // Non-string values are rendered with String.valueOf, e.g. an integer 5 becomes "5".
        return o == null ? "" : String.valueOf(o);
    }

    /** 0 if absent or not a number */
    public static int getIntFromMateData(Context context, String key) {
        Object o = getObjectFromMateData(context, key);
        // Numeric manifest values arrive as numbers and are used directly; a string such as " 42 "
        // falls through and parses to 42 after trimming, while an absent key becomes "null" and
        // ends at 0.
        if (o instanceof Number) {
            return ((Number) o).intValue();
        }
        try {
            return Integer.parseInt(String.valueOf(o).trim());
        } catch (Exception e) {
            return 0;
        }
    }

    public static boolean getBooleanFromMateData(Context context, String key) {
        return getBooleanFromMateData(context, key, false);
    }

    public static boolean getBooleanFromMateData(Context context, String key, boolean defValue) {
        Object o = getObjectFromMateData(context, key);
        if (o instanceof Boolean) {
            return (Boolean) o;
        }
        // A string value counts as true only when it equals "true" ignoring case; any other text
        // gives false, not defValue.
        return o == null ? defValue : Boolean.parseBoolean(String.valueOf(o).trim());
    }

    /** Comma list of plugin methods from meta-data BUER_CONTROL_TYPE; "" if absent. */
    public static String getControlType(Context context) {
        return getStringFromMateData(context, "BUER_CONTROL_TYPE");
    }

    public static boolean isNetWorkAvailable(Context context) {
        return SDKTools.isNetworkAvailable(context);
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** true when called again within ms of the last accepted call */
    public static synchronized boolean isFastDoubleClick(int ms) {
        long now = System.currentTimeMillis();
        // Example with ms 500: a call at t=1000 is accepted and stored; at t=1300 the gap of 300
        // is under 500, so it returns true and the stored time stays 1000; at t=1600 the gap is
        // 600 and the call is accepted again. Wall-clock time is used, so a clock change can shift
        // the window.
        if (now - lastClickTime < ms) {
            return true;
        }
        lastClickTime = now;
        return false;
    }
}
