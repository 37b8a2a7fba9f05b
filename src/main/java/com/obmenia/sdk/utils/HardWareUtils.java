/*
 * Detects a Xiaomi device from the build's manufacturer string, ignoring case.
 */
package com.obmenia.sdk.utils;

import android.os.Build;

public class HardWareUtils {

    /** Xiaomi (MIUI) device */
    public static boolean isMi() {
        return "xiaomi".equalsIgnoreCase(Build.MANUFACTURER);
    }
}
