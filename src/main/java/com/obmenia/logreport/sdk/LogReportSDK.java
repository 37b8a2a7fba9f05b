/*
 * Implements the log-report adapter callbacks with a single real step: initLogReport reads two
 * values from the SDK parameters and logs them. Every other report hook receives its event and
 * does nothing.
 */
package com.obmenia.logreport.sdk;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.obmenia.BeSdk;
import com.obmenia.PayParams;
import com.obmenia.logreport.LogReportAdapter;
import com.obmenia.sdk.model.LoginReturn;

public class LogReportSDK extends LogReportAdapter {

    @Override
    public void initLogReport(Context context) {
        // The app key is read only to show in the log whether it is present. It is not stored or
        // passed on.
        String appId = BeSdk.getInstance().getSDKParams().getString("miGameAppId");
        String appKey = BeSdk.getInstance().getSDKParams().getString("miGameAppKey");

        Log.i("buer", "xiaomi appId：" + appId);
        // the key itself is never written to the log
        Log.i("buer", "xiaomi appKey：" + (appKey != null ? "******" : null));

    }

    /**
     * Resume, register, register-error, login, order and pay reports are all accepted and ignored.
     */
    @Override
    public void onResumeReport(Activity activity) {
    }

    @Override
    public void onRegisterReport(Activity activity, String registerType) {
    }

    @Override
    public void onRegisterErrorReport(int errorCode, String msg) {
    }

    @Override
    public void onLoginReport(LoginReturn loginReturn) {
    }

    @Override
    public void onGetOrderReport(PayParams payParams) {
    }

    @Override
    public void onPayReport(PayParams payParams, String paySdk, boolean success) {
    }
}
