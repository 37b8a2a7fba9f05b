/*
 * Reads and writes preferences in a named private file. Booleans default to false when absent, and
 * writes of any value type go through SPUtils.put.
 */
package com.welrinex.permission;

import android.content.Context;

import com.obmenia.sdk.utils.SPUtils;

/**
 * SharedPreferences by file name.
 */
public class NbxSharedPreferencesUtils {

    public static boolean getBool(Context context, String file, String key) {
        return context.getSharedPreferences(file, Context.MODE_PRIVATE).getBoolean(key, false);
    }

    public static void setParam(Context context, String file, String key, Object value) {
        SPUtils.put(context.getSharedPreferences(file, Context.MODE_PRIVATE), key, value);
    }
}
