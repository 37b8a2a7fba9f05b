/*
 * Application subclass that hands its attach and configuration events to the BeSdk singleton and,
 * in the main process only, starts one-login and BeSdk on create. A process counts as main when
 * its name is empty or equals the package name; the name comes from the platform API on Android P
 * and later, or by reflection before that.
 */
package com.obmenia;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.support.annotation.Keep;
import android.text.TextUtils;
import android.webkit.WebView;

import com.obmenia.sdk.log.Log;
import com.obmenia.sdk.onelogin.BeOneLoginManager;
import com.obmenia.sdk.utils.CommonUtils;

import java.lang.reflect.Method;

public class BeApplication extends Application {
    /**
     * 通过反射调用ActivityThread.currentProcessName拿到进程名
     * @return 进程名，获取失败时为空字符串
     */
    public static String getCurrentProcessNameByActivityThread() {
        String processName = "";
        try {
            // ActivityThread is loaded without initialising it, and its static currentProcessName
            // is invoked with a null receiver.
            Method declaredMethod = Class.forName("android.app.ActivityThread", false, Application.class.getClassLoader())
                    .getDeclaredMethod("currentProcessName", new Class[0]);
            declaredMethod.setAccessible(true);
            Object result = declaredMethod.invoke(null, new Object[0]);
            // A non-String result leaves the empty name, which isMainProcess takes as the main
            // process.
            if (result instanceof String) {
                processName = (String) result;
            }
        } catch (Throwable e) {
                // Any failure, such as a missing class or method, is only printed and leaves the
                // empty name.
                e.printStackTrace();
        }
        return processName;
    }

    @Keep
    public static boolean isMainProcess(Context context) {
        boolean isMain;
        try {
            String packageName = context.getPackageName();

            String processName;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                processName = Application.getProcessName();
            } else {
                processName = getCurrentProcessNameByActivityThread();
            }

            // An unknown name counts as the main process, as a failure below does.
            isMain = TextUtils.isEmpty(processName) || packageName.equals(processName);

            // On P and later, each non-main process gets a WebView data directory suffix equal to
            // its own process name.
            if (!isMain && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                //多进程时，webView无法加载webView,在这里配置一下
                WebView.setDataDirectorySuffix(processName);
            }
        } catch (Exception e) {
            // A failure counts the process as main, so onCreate still runs the SDK setup.
            isMain = true;
        }
        return isMain;
    }

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        Log.i("application attachBaseContext");
        // Runs in every process, before onCreate's main-process check.
        BeSdk.getInstance().onAppAttachBaseContext(this, base);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        BeSdk.getInstance().onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.i("application onAppCreate");
        if(isMainProcess(this)){
            String appId = CommonUtils.getStringFromMateData(this, "BUER_ONELOGIN_APPID");
            // One-login is set up only when manifest metadata supplies an app id, and its helper
            // gets the id before preGetToken.
            if(!TextUtils.isEmpty(appId)) {
                BeOneLoginManager.getInstance().init();
                BeOneLoginManager.getInstance().getHelper().init(this, appId);
                BeOneLoginManager.getInstance().getHelper().preGetToken();
            }
            BeSdk.getInstance().onAppCreate(this);
        }
    }
}
