/*
 * Keeps one process-wide Context, preferring the application context so no activity is retained.
 */
package com.obmenia.sdk.utils;

import android.content.Context;

public class ContextHolder {
    private static Context sContext;

    public static void init(Context context) {
        // Falls back to the given context itself when getApplicationContext returns null.
        sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /** Before init, the current Application found through ActivityThread (null if none). */
    public static Context getContext() {
        if (sContext == null) {
            try {
                // currentApplication is a static framework method reached by reflection; the
                // result is cached, so once found it is not looked up again.
                sContext = (Context) Class.forName("android.app.ActivityThread")
                        .getMethod("currentApplication").invoke(null);
            } catch (Throwable e) {
            }
        }
        return sContext;
    }
}
