/*
 * Tracks tap timing in static fields shared by every caller, using elapsedRealtime so wall-clock
 * changes do not affect it. One pair of methods detects a quick repeat tap, the other a run of ten
 * quick taps; each has its own reset.
 */
package com.obmenia.sdk.utils;

import android.os.SystemClock;

/**
 * Repeated-tap checks shared by all callers.
 */
public class IsFastClickUtils {

    private static long sLastClick;
    private static long sLastTenClick;
    private static int sTenCount;

    /** True when called again within ms of the previous call. */
    public static boolean isFastClick(int ms) {
        long now = SystemClock.elapsedRealtime();
        // A zero timestamp means no earlier tap, so the first call after start or reset is never
        // fast. Unlike CommonUtils.isFastDoubleClick, every call updates the timestamp, so taps
        // 300 ms apart with ms 500 keep returning true.
        boolean fast = sLastClick != 0 && now - sLastClick < ms;
        sLastClick = now;
        return fast;
    }

    public static void reset() {
        sLastClick = 0;
    }

    /** True once ten taps came each within 500 ms of the one before. */
    public static boolean isTenClick() {
        long now = SystemClock.elapsedRealtime();
        // A gap of 500 ms or more restarts the count at 1; the count keeps growing past ten, so
        // every later quick tap also returns true until resetTenClick.
        sTenCount = now - sLastTenClick < 500 ? sTenCount + 1 : 1;
        sLastTenClick = now;
        return sTenCount >= 10;
    }

    public static void resetTenClick() {
        sTenCount = 0;
    }
}
