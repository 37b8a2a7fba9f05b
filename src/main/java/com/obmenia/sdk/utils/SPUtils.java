/*
 * Stores and loads typed values in one private preferences file, choosing the typed
 * SharedPreferences call by the runtime class of the value or default. put also has a variant for
 * any SharedPreferences instance, but get always reads the buer_sp file.
 */
package com.obmenia.sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences wrapper over the single file "buer_sp".
 */
public class SPUtils {
    private static final String FILE_NAME = "buer_sp";

    private static SharedPreferences sp(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    /** Stores String, Boolean, Integer, Long or Float; anything else as its toString(). */
    public static void put(Context context, String key, Object value) {
        put(sp(context), key, value);
    }

    /** The same, into the given preferences file. */
    public static void put(SharedPreferences sp, String key, Object value) {
        SharedPreferences.Editor editor = sp.edit();
        // Only these four boxed types are stored natively; a Double such as 1.5 falls to the
        // string branch and is saved as "1.5", so it must be read back with a String default.
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else {
            // A null value stores null, which SharedPreferences treats as removing the key.
            editor.putString(key, value == null ? null : value.toString());
        }
        editor.apply();
    }

    /** Returns a value of the default's type, or the default when unset. */
    public static Object get(Context context, String key, Object defaultObject) {
        SharedPreferences sp = sp(context);
        // The default's type must match how the key was stored; e.g. reading an int key with a
        // String default makes getString throw ClassCastException.
        if (defaultObject instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultObject);
        } else if (defaultObject instanceof Integer) {
            return sp.getInt(key, (Integer) defaultObject);
        } else if (defaultObject instanceof Long) {
            return sp.getLong(key, (Long) defaultObject);
        } else if (defaultObject instanceof Float) {
            return sp.getFloat(key, (Float) defaultObject);
        }
        // Every other default reaches this cast, so a default that is none of the four types and
        // neither a String nor null throws ClassCastException.
        return sp.getString(key, (String) defaultObject);
    }
}
