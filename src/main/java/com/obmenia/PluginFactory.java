/*
 * Provides one shared factory that reads the app's manifest meta-data and developer config file,
 * and builds the user or pay adapter class by name, passing it the current Activity.
 */
package com.obmenia;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.obmenia.sdk.log.Log;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;

public class PluginFactory {
    private Map<Integer, String> supportedPlugins = new HashMap<>();
    private static PluginFactory instance;

    private PluginFactory(){

    }

    /**
     * Creates the single instance on the first call and returns that same one afterwards.
     */
    public static PluginFactory getInstance(){
        if (instance == null){
            instance = new PluginFactory();
        }
        return instance;
    }

    /**
     * Returns the application's manifest meta-data, or an empty Bundle when the package lookup
     * fails or there is none, so callers never get null.
     */
    public Bundle getMetaData(Context context) {
        Bundle metaData = null;
        try {
            PackageManager packageManager = context.getPackageManager();
            ApplicationInfo info = packageManager.getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            if (null != info) {
                metaData = info.metaData;
            }
        } catch (PackageManager.NameNotFoundException e) {
        }
        if (null == metaData) {
            metaData = new Bundle();
        }
        return metaData;
    }

    public SDKParams getSDKParams(Context context) {
        Map<String, String> configMap = SDKTools.getAssetPropConfig(context, "be_developer_config.properties");
        return new SDKParams(configMap);
    }

    /**
     * Loads the adapter for type 1 or 2 and calls its constructor that takes an Activity. Returns
     * null when the class is missing or construction fails. Any other type also returns null:
     * channelClass stays null, so the constructor lookup throws inside the catch-all.
     */
    public Object initPlugin(int type, Activity activity) {
        Class<?> channelClass = null;
        try {
            if (type == 1) {
                channelClass = Class.forName("com.obmenia.third.UserAdapter");
            } else if (type == 2) {
                channelClass = Class.forName("com.obmenia.third.PayAdapter");
            }
        } catch (ClassNotFoundException e) {
            Log.e("反射类异常:" + e.getMessage());
            e.printStackTrace();
            return null;
        }
        Object target = null;
        try {
            Log.e("activity:" + activity);
            Constructor<?> constructor = channelClass.getDeclaredConstructor(Activity.class);
            target = constructor.newInstance(activity);
            Log.e("返回 target:" + target);
        } catch (Exception e) {
            Log.e("调用构造函数异常:" + e.getMessage());
            e.printStackTrace();
        }
        return target;
    }
}
