/*
 * Supplies an empty body for every reporting hook, so a concrete reporter subclass overrides only
 * the callbacks it needs and every other hook does nothing. LogReportUtils creates such subclasses
 * by reflection through their no-argument constructor, keeps them in a list and forwards each app,
 * activity, login and pay event to all of them.
 */
package com.obmenia.logreport;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.obmenia.PayParams;
import com.obmenia.UserExtraData;

import java.util.Map;

/**
 * Abstract although this class declares no abstract method, so only subclasses can be
 * instantiated, and overriding any hook here is optional.
 */
public abstract class LogReportAdapter extends LogReportBuild {
    @Override
    public void onActivityResultReport(int requestCode, int resultCode,
                                       Intent data) {
    }


    public void onConfigurationChangedReport(Configuration newConfig) {
    }

    public void onCreateReport(Context context) {
    }

    protected void onDestroyReport(Activity activity) {
    }

    @Override
    public void onEventReport(Object o) {

    }

    @Override
    public void onExitResult() {

    }

    @Override
    public void onLogoutReport() {

    }

    @Override
    protected void onNewIntentReport(Intent intent) {

    }

    public void onPauseReport(Activity activity) {
    }

    /**
     * Target of LogReportUtils.onPayReportEmulate, which passes its ext string in as orderId and
     * its boolean as isContinued.
     */
    public void onPayEmulatedReport(PayParams payParams, String orderId, boolean isContinued) {

    }

    public void onReportInterval(String type, Object... values) {
    }

    public void onReportRightNow(String type, Object... values) {
    }

    @Override
    public void onRequestPermissionsResultReport(int requestCode, String[] permissions, int[] grantResults) {

    }

    protected void onRestartReport(Activity activity) {
    }

    @Override
    public void onRetainReport(Context context) {

    }


    @Override
    public void onSaveInstanceStateReport(Bundle bundle) {

    }

    protected void onStopReport(Activity activity) {
    }

    /**
     * Reached through LogReportUtils.reSetUrl.
     */
    public void retSetUrl() {
    }

    public void setData(Map<String, Object> params) {
    }

    @Override
    public void setDataObeject(Object data) {

    }

    @Override
    public void submitExtendData(Activity activity, UserExtraData userExtraData) {

    }
}
