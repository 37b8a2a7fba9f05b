/*
 * Collects device facts: brand, model and release string straight from Build, plus a coarse
 * network class. The network class maps the active connection to the small integer code documented
 * on getNetwordType.
 */
package com.obmenia.sdk.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;

public class SystemUtil {

    public static String getDeviceBrand() {
        return Build.BRAND;
    }

    public static String getSystemModel() {
        return Build.MODEL;
    }

    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    /** 0 = none/unknown, 1 = wifi, 2 = 2G, 3 = 3G, 4 = 4G, 5 = 5G. */
    public static int getNetwordType(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm.getActiveNetworkInfo();
            // No active network, or one not yet connected, gives 0 before any transport or subtype
            // is looked at.
            if (info == null || !info.isConnected()) {
                return 0;
            }
            if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                return 1;
            }
            // Only non-wifi connections reach this switch, and the subtype picks the generation.
            // Any subtype not listed falls to default and is reported as 3, so every unlisted
            // mobile subtype counts as 3G.
            switch (info.getSubtype()) {
                case TelephonyManager.NETWORK_TYPE_GPRS:
                case TelephonyManager.NETWORK_TYPE_EDGE:
                case TelephonyManager.NETWORK_TYPE_CDMA:
                case TelephonyManager.NETWORK_TYPE_1xRTT:
                case TelephonyManager.NETWORK_TYPE_IDEN:
                    return 2;
                case TelephonyManager.NETWORK_TYPE_LTE:
                    return 4;
                case TelephonyManager.NETWORK_TYPE_NR:
                    return 5;
                case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                    return 0;
                default:
                    return 3;
            }
        } catch (Exception e) {
            // Any exception, such as a missing service or a refused permission, reads as 0, so
            // this method does not pass failures on to its callers.
            return 0;
        }
    }
}
