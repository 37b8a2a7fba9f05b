/*
 * Reads the app's display label from the package manager, returning an empty string on failure.
 */
package com.obmenia.sdk.utils;

import android.content.Context;

public class PackageUtils {

    /** The application's label, or "" when it cannot be read. */
    public static String getAppName(Context context) {
        try {
            // loadLabel resolves the label resource or text and falls back to the package name
            // when none is set.
            return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
        } catch (Exception e) {
            return "";
        }
    }
}
