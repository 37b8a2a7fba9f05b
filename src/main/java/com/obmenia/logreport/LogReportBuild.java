/*
 * Abstract contract every report channel implements. It covers lifecycle hooks (init, resume, new
 * intent, activity result, permissions, saved state), account hooks (register and its error,
 * login, logout, exit) and money hooks (order, pay). Adding an abstract method here forces every
 * subclass to handle it. onNewIntentReport is protected, unlike the rest, so only subclasses and
 * same-package code can call it.
 */
package com.obmenia.logreport;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.obmenia.PayParams;
import com.obmenia.UserExtraData;
import com.obmenia.sdk.model.LoginReturn;

/**
 * The report hooks LogReportUtils calls on every reporter; LogReportAdapter gives the optional ones
 * empty bodies.
 */
public abstract class LogReportBuild {

    public abstract void initLogReport(Context context);

    public abstract void onResumeReport(Activity activity);

    public abstract void onRegisterReport(Activity activity, String registerType);

    public abstract void onRegisterErrorReport(int errorCode, String msg);

    public abstract void onLoginReport(LoginReturn loginReturn);

    public abstract void onGetOrderReport(PayParams payParams);

    public abstract void onPayReport(PayParams payParams, String paySdk, boolean success);

    public abstract void onActivityResultReport(int requestCode, int resultCode, Intent data);

    public abstract void onEventReport(Object o);

    public abstract void onExitResult();

    public abstract void onLogoutReport();

    protected abstract void onNewIntentReport(Intent intent);

    public abstract void onRequestPermissionsResultReport(int requestCode, String[] permissions, int[] grantResults);

    public abstract void onRetainReport(Context context);

    public abstract void onSaveInstanceStateReport(Bundle bundle);

    public abstract void setDataObeject(Object data);

    public abstract void submitExtendData(Activity activity, UserExtraData userExtraData);
}
