/*
 * Groups small helpers: resource id lookup by name, string get and set on one private preferences
 * file, Gson parsing of a saved account list, and screen measurements. LoginInfoUtils relies on
 * getLoginInfo to parse its stored list and on setSharePreferences to record the last saved
 * credentials.
 */
package com.obmenia.sdk.utils;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obmenia.BeSdk;
import com.obmenia.sdk.model.LoginInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Resource ids by name, the legacy preference file and screen sizes.
 */
public class RUtils {

    /** Legacy preference file of the old account storage. */
    private static final String SP_NAME = "buer_sdk_info";

    /** Resource id by name through the application context; 0 if missing. */
    public static int addRInfo(String type, String name) {
        // Delegates with the application held by BeSdk as the context.
        return addRInfo(BeSdk.getInstance().getApplication(), type, name);
    }

    public static int addRInfo(Context context, String type, String name) {
        // getIdentifier returns 0 when no resource in this package matches the type and name, e.g.
        // type "layout" with a name that does not exist.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static String getStringKeyForValue(Context context, String key) {
        // A missing key returns an empty string, never null.
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).getString(key, "");
    }

    /** A null value removes the key. */
    public static void setSharePreferences(Context context, String key, String value) {
        // Each call issues its own apply, so setting several keys, as LoginInfoUtils does, makes
        // separate asynchronous commits.
        context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }

    /** The legacy "buer_info" value: a JSON array of {u, p}. */
    public static List<LoginInfo> getLoginInfo(Context context, String info) {
        try {
            // The TypeToken subclass keeps the generic element type so Gson builds LoginInfo
            // objects; a null or empty input makes fromJson return null, which is handled below.
            List<LoginInfo> list = new Gson().fromJson(info, new TypeToken<List<LoginInfo>>() {}.getType());
            if (list != null) return list;
        } catch (Exception e) {
            // Malformed JSON is printed and treated like no data, so callers always get a list
            // they can modify.
            e.printStackTrace();
        }
        return new ArrayList<>();
    }

    /** Full display width, including any system bar area. */
    public static int getRealScreenWidth(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        // getRealMetrics counts the whole display, while getScreenHeight's getMetrics excludes
        // system decoration areas, so the two can differ on the same device.
        activity.getWindowManager().getDefaultDisplay().getRealMetrics(dm);
        return dm.widthPixels;
    }

    public static int getScreenHeight(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.heightPixels;
    }
}
