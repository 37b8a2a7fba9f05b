/*
 * Lazily created singleton that sits between the host app, the login flow and the game's
 * SDKListener. Application hooks call onAppAttachBaseContext first, to load params and logging,
 * and then onAppCreate to start the platform, crash handling and log reporting. Login results
 * arrive either as a ready LoginReturn or as an extension string posted to the server. Both paths
 * keep the user in memory and as JSON under the "USER" preference key, then report through
 * sdkListener with state 4 on success or 5 on failure. Activity lifecycle calls fan out to
 * registered MainActivityCallback objects, and SDKListener results pass straight on to sdkListener
 * when one is set.
 */
package com.obmenia;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Keep;
import android.text.TextUtils;
import android.view.View;

import com.obmenia.logreport.LogReportUtils;
import com.obmenia.plugin.PayPlugin;
import com.obmenia.plugin.UserPlugin;
import com.obmenia.sdk.ControlCenter;
import com.obmenia.sdk.dialog.CommonDialog;
import com.obmenia.sdk.floatView.FloatView;
import com.obmenia.sdk.log.Log;
import com.obmenia.sdk.model.ExtLoginResult;
import com.obmenia.sdk.model.LoginReturn;
import com.obmenia.sdk.model.SDKUser;
import com.obmenia.sdk.net.http.Callback;
import com.obmenia.sdk.utils.ClassInvokeUtils;
import com.obmenia.sdk.utils.ContextHolder;
import com.obmenia.sdk.utils.HttpUtils;
import com.obmenia.sdk.utils.JsonUtils;
import com.obmenia.sdk.utils.RUtils;
import com.obmenia.sdk.utils.SPUtils;
import com.obmenia.sdk.utils.ToastUtils;
import com.obmenia.sdk.utils.crash.CrashHandler;
import com.obmenia.sdk.widget.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

@Keep
public class BeSdk implements SDKListener {
    /**
     * Set by onAppCreate, or filled lazily from ContextHolder by getApplication.
     */
    public Application application;
    private static BeSdk instance;
    /**
     * Filled by onAppAttachBaseContext from PluginFactory; null until then.
     */
    private SDKParams developInfo;
    /**
     * In-memory current user; getUser falls back to the stored JSON while this is null.
     */
    private SDKUser user = null;

    /**
     * Bound to the main looper at construction, so posted runnables run on the UI thread whichever
     * thread posts them.
     */
    private Handler mainThreadHandler = new Handler(Looper.getMainLooper());
    /**
     * Registered lifecycle listeners in registration order; setActivityCallback rejects null and
     * duplicates, so each is notified once per event.
     */
    private List<MainActivityCallback> activityCallbacks = new ArrayList<>(1);

    /**
     * Game-facing listener; every forward below is skipped while it is null.
     */
    private SDKListener sdkListener;

    private BeSdk() {

    }

    /**
     * Scans the running app processes for the entry whose pid matches this process and returns its
     * name, or null when none matches.
     */
    private static String getCurProcessName(Context context) {
        int pid = android.os.Process.myPid();
        ActivityManager mActivityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo appProcess : mActivityManager
                .getRunningAppProcesses()) {
            if (appProcess.pid == pid) {
                return appProcess.processName;
            }
        }
        return null;
    }

    @Keep
    public static BeSdk getInstance() {
        // Creates the single instance on the first call; later calls return the same object.
        if (null == instance) {
            instance = new BeSdk();
        }
        return instance;
    }

    @Keep
    public Application getApplication() {
        if (application == null) {
            // Before onAppCreate assigns the field, the context held by ContextHolder is cast to
            // Application, which requires it to be one.
            application = (Application) ContextHolder.getContext();
        }
        return application;
    }

    @Keep
    public Handler getMainThreadHandler() {
        return mainThreadHandler;
    }

    @Keep
    public SDKParams getSDKParams() {
        return developInfo;
    }

    /**
     * 获取当前用户信息，内存中没有时从本地缓存读取，都没有时返回null
     *
     * @return user info
     */
    @Keep
    public SDKUser getUser() {
        // Only a successful read is cached. A missing key gives an empty string and so null, and
        // unparsable JSON is ignored and also leaves null, so the store is read again on the next
        // call.
        if (null == user) {
            String userStr = (String) SPUtils.get(BeSdk.getInstance().getApplication(), "USER", "");
            if (!TextUtils.isEmpty(userStr)) {
                try {
                    user = (SDKUser) JsonUtils.fromJson(userStr, SDKUser.class);
                } catch (Exception e) {
                }
            }
        }
        return user;
    }

    /**
     * 保存登录返回的用户信息，上报登录并回调登录成功
     *
     * @param loginReturn login response
     */
    public void loginResult(LoginReturn loginReturn) {
        // The user is built from the response's info and session id; getInfo must be non-null, or
        // this throws before anything is stored.
        SDKUser user = new SDKUser();
        user.setUserID(loginReturn.getInfo().getUid());
        user.setUsername(loginReturn.getInfo().getUname());
        user.setFcm(loginReturn.getInfo().getFcm());
        user.setBindPhone(loginReturn.getInfo().getBindPhone());
        user.setToken(loginReturn.getSessionId());
        this.user = user;
        try {
            // A storage failure is ignored; the user is still kept in memory and the login is
            // still reported.
            SPUtils.put(BeSdk.getInstance().getApplication(), "USER", JsonUtils.toJson(this.user));
        } catch (Exception e) {
        }
        // Login and retention are reported before the listener hears of success.
        LogReportUtils.getDefault().onLoginReport(loginReturn);
        LogReportUtils.getDefault().onRetainReport(BeSdk.getInstance().getApplication());
        if (null != sdkListener) {
            // The forceLogin flag is always true on this path, whereas onLoginResult passes the
            // caller's isCallBackToCp.
            sdkListener.onAuthResult(4, "suc", user, true);
        }
    }

    /**
     * user login success output
     *
     * @param activity current activity
     * @param extension login extension
     */
    @Keep
    public void onLoginResult(final Activity activity, String extension, final boolean isCallBackToCp) {
        // Posts the extension under the extLogin action, passing isCallBackToCp and a localised
        // entering text to the progress dialog setup; the callback then reports to the auth
        // listener and to sdkListener.
        HttpUtils.getInstance().postBASE_URL()
                .addDo("extLogin")
                .addParams("extension", extension)
                .isShowprogressDia(activity, isCallBackToCp, activity.getString(RUtils.addRInfo("string", "buer_serverentering")))
                .build()
                .execute(new Callback<ExtLoginResult>(ExtLoginResult.class) {
                    @Override
                    protected void onError(int code, String msg, String requestId) {
                        // On a request error, a registered auth listener takes the failure. Only
                        // without one is an error dialog shown, with the request id appended on a
                        // new line when present.
                        LoadingDialog.cancelDialogForLoading();
                        Log.e("接口请求错误onError：" + msg);
                        if (null != authResultListener) {
                            authResultListener.onAuthResult(false, code, msg, null);
                        } else {
                            if (!TextUtils.isEmpty(requestId)) {
                                msg = msg + "\nrequestId : " + requestId;
                            }
                            showCommonDialog(activity, code, msg);
                        }
                    }

                    @Override
                    public void onErrorData(int code, String msg, String url, String parameters) {
                        if (null != sdkListener) {
                            Log.i("onAuthResult now");
                            // Data errors reach only sdkListener, as state 5 with an empty SDKUser
                            // rather than null.
                            sdkListener.onAuthResult(5, "UserInfo is Empty caused by " + msg, new SDKUser(), isCallBackToCp);
                        }
                    }

                    @Override
                    protected void onNext(ExtLoginResult extLoginResult) {
                        LoadingDialog.cancelDialogForLoading();
                        // A response without info counts as failure; otherwise the returned user
                        // replaces the current one and is saved before either listener is told.
                        if (extLoginResult.getInfo() != null) {
                            user = extLoginResult.getInfo();
                            try {
                                SPUtils.put(BeSdk.getInstance().getApplication(), "USER", JsonUtils.toJson(user));
                            } catch (Exception e) {
                            }
                            // Both listeners can fire: the auth listener gets the full response,
                            // and sdkListener gets only the user.
                            if (null != authResultListener) {
                                authResultListener.onAuthResult(true, extLoginResult.getRet(), extLoginResult.getMsg(), extLoginResult);
                            }
                            if (null != sdkListener) {
                                Log.i("onAuthResult now");
                                sdkListener.onAuthResult(4, "suc", extLoginResult.getInfo(), isCallBackToCp);
                            }
                        } else {
                            Log.e("extLoginBean.getInfo is null");
                            if (null != authResultListener) {
                                authResultListener.onAuthResult(false, extLoginResult.getRet(), "接口请求错误,extLoginBean.getInfo() is null", null);
                            }
                            if (null != sdkListener) {
                                Log.i("onAuthResult now");
                                sdkListener.onAuthResult(5, "UserInfo is Empty caused by " + extLoginResult.getMsg(), new SDKUser(), isCallBackToCp);
                            }
                        }
                    }
                });
    }

    public static void showCommonDialog(final Activity activity, int errcode, String msg) {
        // An empty stored group URI gives a one-button dialog; otherwise the right button opens
        // that URI.
        final String qqGroupUri = (String) SPUtils.get(activity, "QQ_GROUP", "");

        CommonDialog commonDialog = CommonDialog.getInstance();
        commonDialog.setTitle("温馨提示")
                .setContent("亲爱的玩家，您好！登录异常[" + errcode + ":" + msg + "]，若有需要请联系客服协助解决。")
                .setShowOneBtn(TextUtils.isEmpty(qqGroupUri))
                .setDiaCancelable(false);
        commonDialog.setRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent intent = new Intent();
                    intent.setData(Uri.parse(qqGroupUri));
                    activity.startActivity(intent);
                } catch (Exception e) {
                    // Any failure to start an activity for that URI, such as no app handling it,
                    // shows a toast instead.
                    ToastUtils.toastShow(activity, "未安装手Q或安装的版本不支持");
                }
            }
        });
        commonDialog.show(activity.getFragmentManager(), "onAuthResult");
    }

    @Keep
    public void initThird(Activity activity) {
        try {
            // The user plugin is initialised before the pay plugin; an exception from the user
            // plugin is printed and also skips the pay plugin.
            UserPlugin.getInstance().init(activity);
            PayPlugin.getInstance().init(activity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * user login response
     */
    @Keep
    public interface onThirdSDKAuthResultListener {
        void onAuthResult(boolean success, int resultCode, String msg, ExtLoginResult extLoginBean);
    }

    /**
     * Optional listener used only by onLoginResult; when set, it replaces the error dialog on
     * request errors.
     */
    private onThirdSDKAuthResultListener authResultListener;

    @Keep
    public void setOnAuthResultListener(onThirdSDKAuthResultListener listener) {
        authResultListener = listener;
    }

    /**
     * Each forwarder below drops the result if no sdkListener has been set yet.
     */
    @Override
    @Keep
    public void onResult(final int resultCode, String msg) {

        if (null != sdkListener) {
            sdkListener.onResult(resultCode, msg);
        }
    }

    @Override
    @Keep
    public void onPayResult(final int status, String msg, PayParams payParams) {
        if (null != sdkListener) {
            sdkListener.onPayResult(status, msg, payParams);
        }
    }

    @Override
    @Keep
    public void onAuthResult(final int authResultState, String msg, SDKUser user, boolean forceLogin) {
        if (null != sdkListener) {
            sdkListener.onAuthResult(authResultState, msg, user, forceLogin);
        }
    }

    /**
     * Only one listener is held; a later call replaces the earlier one.
     */
    public void setSDKListener(SDKListener sdkListener) {
        this.sdkListener = sdkListener;
    }

    /**
     * 通知SDK，Application初次进入
     *
     * @param context  上下文
     */
    @Keep
    public void onAppAttachBaseContext(Application application, final Context context) {
        // Runs from Application.attachBaseContext, so params are loaded in every process before
        // onCreate.
        developInfo = PluginFactory.getInstance().getSDKParams(context);
        ClassInvokeUtils.closeAndroidPDialog();
        Log.init(application);
    }

    /**
     * 应用打开时，在application的onCreate中调用此函数
     *
     * @param application 应用Application
     */
    @Keep
    public void onAppCreate(Application application) {
        // The field is set first, so a getApplication call made during the steps below returns
        // this application instead of reading ContextHolder, which is initialised only two lines
        // later.
        this.application = application;
        //初始化
        ControlCenter.getInstance().initPlatform(application);
        ContextHolder.init(this.application);
        //异常捕获
        CrashHandler.getInstance().init(application);
        //日志上报init
        LogReportUtils.getDefault().initLogReport(application);
        DoMain.check(application);
    }


    /**
     * 注册Activity生命周期回调
     * @param callback activity回调接口
     */
    @Keep
    public void setActivityCallback(MainActivityCallback callback) {
        // Membership uses equals via contains, so registering the same callback again is ignored,
        // and null is never added.
        if(!activityCallbacks.contains(callback) && null != callback) {
            activityCallbacks.add(callback);
        }
    }
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Each dispatcher below walks the list in registration order; the null and size checks
        // only skip the loop when the list is empty.
        if (null != activityCallbacks && activityCallbacks.size() > 0) {
            for (MainActivityCallback callback : activityCallbacks) {
                callback.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data){
        if (null != activityCallbacks && activityCallbacks.size() > 0){
            for (MainActivityCallback callback : activityCallbacks){
                callback.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    public void onCreate(Activity activity, Bundle savedInstanceState) {
        if (null != activityCallbacks && activityCallbacks.size() > 0) {
            for (MainActivityCallback callback : activityCallbacks) {
                callback.onCreate(activity, savedInstanceState);
            }
        }
    }

    public void onStart(Activity activity) {
        // The player resume helper runs before any callback sees onStart.
        ClassInvokeUtils.resumeUnityPlayer(activity);
        if (null != activityCallbacks && activityCallbacks.size() > 0) {
            for (MainActivityCallback callback : activityCallbacks) {
                callback.onStart(activity);
            }
        }
    }

    public void onResume(Activity activity) {
        // The float view is resumed only when a user is known, which may read the stored user on
        // first use.
        if (getUser() != null)
            FloatView.getInstance().onResume();

        // The engine resume helper runs after the float view and before the callbacks.
        ClassInvokeUtils.resumeCocos2dx(activity);

        if (null != activityCallbacks && activityCallbacks.size() > 0) {
            for (MainActivityCallback callback : activityCallbacks) {
                callback.onResume(activity);
            }
        }
    }

    public void onPause(Activity activity) {
        if (null != activityCallbacks && activityCallbacks.size() > 0) {
            for (MainActivityCallback callback : activityCallbacks) {
                callback.onPause(activity);
            }
        }
    }

    public void onStop(Activity activity) {
        if (null != activityCallbacks && activityCallbacks.size() > 0) {
            for (MainActivityCallback callback : activityCallbacks) {
                callback.onStop(activity);
            }
        }
    }

    public void onDestroy(Activity activity) {
        if (null != activityCallbacks && activityCallbacks.size() > 0) {
            for (MainActivityCallback callback : activityCallbacks) {
                callback.onDestroy(activity);
            }
        }
    }

    public void onConfigurationChanged(Configuration newConfig) {
        // Reached from BeApplication.onConfigurationChanged, so callbacks get application-level
        // configuration changes.
        if (null != activityCallbacks && activityCallbacks.size() > 0) {
            for (MainActivityCallback callback : activityCallbacks) {
                callback.onConfigurationChanged(newConfig);
            }
        }
    }

    public void onSaveInstanceState(Bundle outState) {
        // Only the bundle is passed; callbacks are not told which activity is saving state.
        if (null != activityCallbacks && activityCallbacks.size() > 0) {
            for (MainActivityCallback callback : activityCallbacks) {
                callback.onSaveInstanceState(outState);
            }
        }
    }

    public void onBackPressed() {
        if (null != activityCallbacks && activityCallbacks.size() > 0) {
            for (MainActivityCallback callback : activityCallbacks) {
                callback.onBackPressed();
            }
        }
    }

    public void onNewIntent(Intent intent) {
        if (null != activityCallbacks && activityCallbacks.size() > 0) {
            for (MainActivityCallback callback : activityCallbacks) {
                callback.onNewIntent(intent);
            }
        }
    }

    public void onWindowFocusChanged(boolean hasFocus) {
        if (null != activityCallbacks && activityCallbacks.size() > 0) {
            for (MainActivityCallback callback : activityCallbacks) {
                callback.onWindowFocusChanged(hasFocus);
            }
        }
    }

    public void onRestart(Activity activity) {
        if (null != activityCallbacks && activityCallbacks.size() > 0) {
            for (MainActivityCallback callback : activityCallbacks) {
                callback.onRestart(activity);
            }
        }
    }

    // 将任务投递到主线程执行
    @Keep
    public void runOnMainThread(Runnable runnable) {
        // The handler is created with the instance. The runnable is always queued rather than run
        // inline, even when called from the main thread.
        if (null != getMainThreadHandler()) {
            getMainThreadHandler().post(runnable);
        }
    }
}
