/*
 * Public entry point a game calls. It starts SDK initialization behind the protocol guideline
 * step, forwards login, logout, pay, role data and exit to ConnectSDK once initialization has
 * finished, and passes Activity lifecycle and result callbacks straight to ConnectSDK. It also
 * exposes the user id, screen orientation, float view visibility and authentication callback
 * through ControlCenter, FloatView and BaseInfo. The channel and app ids are derived from
 * application metadata and cached in BaseInfo.
 */
package com.obmenia.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;

import com.obmenia.AuthenticationCallback;
import com.obmenia.BeSdk;
import com.obmenia.OAIDObserver;
import com.obmenia.PayParams;
import com.obmenia.SDKCallBack;
import com.obmenia.UserExtraData;
import com.obmenia.connect.ConnectSDK;
import com.obmenia.sdk.floatView.FloatView;
import com.obmenia.sdk.log.Log;
import com.obmenia.sdk.net.status.BaseInfo;
import com.obmenia.sdk.permission.ProtocolGuideline;
import com.obmenia.sdk.utils.CommonUtils;
import com.obmenia.sdk.utils.ToastUtils;

public class BeApi {

    private static BeApi mInstance = null;
    /**
     * Orientation codes accepted by setScreenOrientation. ControlCenter maps each of them to a
     * sensor-based ActivityInfo orientation.
     */
    public static final int SCREEN_ORIENTATION_PORTRAIT = 0;
    public static final int SCREEN_ORIENTATION_LANDSCAPE = 1;
    public static final int SCREEN_ORIENTATION_AUTO = 2;

    private BeApi() {

    }

    public static BeApi getInstance() {
        if (mInstance == null) {
            mInstance = new BeApi();
        }
        return mInstance;
    }

    /**
     * 初始化SDK
     * @param callback
     */
    public void initSDK(final Activity activity, final Bundle bundle , final SDKCallBack callback){
        // ConnectSDK.initSDK runs only when showOnlyBySdk invokes this Runnable, so the activity,
        // bundle and callback are captured for that later call.
        ProtocolGuideline.showOnlyBySdk(activity, new Runnable() {
            @Override
            public void run() {
                ConnectSDK.getInstance().initSDK(activity,bundle,callback);
            }
        });
    }


    /**
     * SDK登录
     *
     */
    public void login(Activity activity) {
        // checkInit returns true when the call must be abandoned: on a null activity, or before
        // ConnectSDK reports initialization. The same guard fronts logout, pay, role submission
        // and exit.
        if (checkInit(activity)) {
            return;
        }
        ConnectSDK.getInstance().sdkLogin(activity);
    }

    /**
     * Does nothing; the call is accepted and ignored.
     */
    @Deprecated
    public void accountCenter(Activity activity){

    }

    /**
     * SDK登出
     */
    public void logout(Activity activity) {
        if (checkInit(activity)) {
            return;
        }
        ConnectSDK.getInstance().sdkLogout(activity);
    }

    /**
     * 支付接口 <br/>
     *
     * @param params 支付信息 <br/>
     */
    public void pay(Activity activity, PayParams params) {

        if (checkInit(activity)) {
            return;
        }
        ConnectSDK.getInstance().sdkPay(activity,params);
    }

    /**
     * 提交游戏角色信息到运营平台
     */
    public void submitExtendData(Activity activity,UserExtraData gameRoleInfo){

        if (checkInit(activity)) {
            return;
        }
        ConnectSDK.getInstance().reportBe(activity,gameRoleInfo);
    }

    /**
     * 退出游戏
     */
    public void exit(Activity activity) {
        if (checkInit(activity)) {
            return;
        }
        ConnectSDK.getInstance().sdkExit(activity);
    }

    /**
     * 生命周期管理
     */
    public void onStart(Activity activity) {
        // Lifecycle and result forwarders are not gated by checkInit, so they reach ConnectSDK
        // even before initialization has finished.
        Log.i("onStart");
        ConnectSDK.getInstance().onStart(activity);
    }

    public void showXY(Activity activity){
        ConnectSDK.getInstance().showXY(activity);
    }

    /**
     * 获取用户ID
     * @return 用户ID
     */
    public String getUid() {
        // Returns null when BeSdk has no current user.
        return ControlCenter.getInstance().getUserID();
    }

    /**
     * 生命周期
     */
    public void onStop(Activity activity) {
        Log.i("onStop");
        ConnectSDK.getInstance().onStop(activity);
    }

    /**
     * 生命周期
     */
    public void onResume(Activity activity) {
        Log.i("onResume");
        ConnectSDK.getInstance().onResume(activity);
    }

    /**
     * 恢复生命周期
     */
    public void onRestart(Activity activity) {
        Log.i("onRestart");
        ConnectSDK.getInstance().onRestart(activity);
    }

    /**
     * 生命周期
     */
    public void onPause(Activity activity) {
        Log.i("onPause");
        // Only onPause touches the float view; the other lifecycle forwarders go straight to
        // ConnectSDK.
        FloatView.getInstance().onDismiss();
        ConnectSDK.getInstance().onPause(activity);
    }

    /**
     * 销毁生命周期
     */
    public void onDestroy(Activity activity) {
        Log.i("onDestroy");
        ConnectSDK.getInstance().onDestroy(activity);
    }

    /**
     * Activity.onConfigurationChanged
     *
     * @param newConfig
     */
    public void onConfigurationChanged(Configuration newConfig) {
        Log.i("onConfigurationChanged");
        ConnectSDK.getInstance().onConfigurationChanged(newConfig);
    }

    /**
     * Activity.onNewIntent
     *
     * @param intent
     */
    public void onNewIntent(Intent intent) {
        Log.i("onNewIntent");
        ConnectSDK.getInstance().onNewIntent(intent);
    }

    /**
     * Activity.onSaveInstanceState
     *
     * @param outState
     */
    public void onSaveInstanceState(Bundle outState) {
        Log.i("onSaveInstanceState");
        ConnectSDK.getInstance().onSaveInstanceState(outState);
    }

    /**
     * Activity.onActivityResult
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i("onActivityResult");
        ConnectSDK.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    public void onWindowFocusChanged(boolean hasFocus) {
        Log.i("onWindowFocusChanged");
        ConnectSDK.getInstance().onWindowFocusChanged(hasFocus);
    }

    /**
     * 游戏Activity的onRequestPermissionsResult中调用，把权限申请结果转给SDK
     *
     * @param requestCode
     * @param permissions
     * @param grantResults
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Log.i("onRequestPermissionsResult");
        ConnectSDK.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * This and the next two deprecated launcher hooks are empty and ignore their arguments.
     */
    @Deprecated
    public void onLauncherCreate(Activity activity) {

    }

    @Deprecated
    public void onLauncherNewIntent(Intent intent) {

    }

    @Deprecated
    public void onLauncherResume(Activity activity) {

    }

    public void setScreenOrientation(int orientation) {
        // Only stores the mapped orientation in BaseInfo; it does not change the current
        // activity's orientation here.
        ControlCenter.getInstance().setScreenOrientation(orientation);
    }

    /**
     * Does nothing; phone binding is reachable through ControlCenter.bindPhone.
     */
    @Deprecated
    public void bindPhone(Activity activity,Object result) {

    }


    /**
     * Returns true, after logging or showing a toast, when the caller must stop. The null activity
     * is checked first so the toast always has an activity to show on.
     */
    private boolean checkInit(Activity activity) {


        if (activity == null) {
            Log.e("activity is null");
            return true;
        }
        if (!ConnectSDK.isInit) {

            ToastUtils.toastShow(activity, "请等待初始化完成稍后再试");
            return true;
        }

        return false;
    }

    public void authentication(AuthenticationCallback authenticationCallback) {
        ControlCenter.getInstance().authentication(authenticationCallback);
    }

    public void hideFloatView() {
        // The flag in BaseInfo is updated first, then the float view itself. showFloatView mirrors
        // this with true.
        BaseInfo.isShowFloatView = false;
        FloatView.getInstance().hideFloatView();
    }

    public void showFloatView() {
        BaseInfo.isShowFloatView = true;
        FloatView.getInstance().showFloatView();
    }

    public void destroyAccount(Activity activity, Runnable callBack) {

        // Not gated by checkInit, so it reaches ConnectSDK even before initialization has finished
        // or with a null activity.
        ConnectSDK.getInstance().destroyAccount(activity, callBack);
    }

    /**
     * Cached in BaseInfo.gChannelId and computed only while that field is empty. A metadata value
     * of 0 becomes channel 1, so 0 yields "1" and 25 yields "25".
     */
    public static String getChannel() {

        if (TextUtils.isEmpty(BaseInfo.gChannelId)) {
            int channel = CommonUtils.getIntFromMateData(BeSdk.getInstance().getApplication(), "BUER_CHANNELID");
            channel = channel == 0 ? 1 : channel;
            BaseInfo.gChannelId = channel + "";
        }

        return BaseInfo.gChannelId;
    }

    public static String getAppId() {
        // Unlike the channel, 0 is kept and gives "0". Since that string is not empty, it stays
        // cached and the metadata is not read again.
        if (TextUtils.isEmpty(BaseInfo.gAppId)) {
            int appId = CommonUtils.getIntFromMateData(BeSdk.getInstance().getApplication(), "BUER_GAME_ID");
            BaseInfo.gAppId = appId + "";
        }
        return BaseInfo.gAppId;

    }

    /**
     * Static, so it can be called without an instance. It only hands the observer to ConnectSDK.
     */
    public static void registerOAIDObserver(Context context, OAIDObserver observer) {
        ConnectSDK.registerOAIDObserver(context, observer);
    }

    public void startGameCenter() {
        ConnectSDK.getInstance().startGameCenter();
    }
}
