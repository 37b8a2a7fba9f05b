/*
 * Keeps at most one beat pending on a main-looper Handler. setData and login update the state and
 * call schedule, each reply or error calls schedule again, and logout cancels. A reply can stop
 * beating by turning useHeart off. The Activity used for its prompts comes from the create and
 * resume hooks.
 */
package com.obmenia.logreport.heartbeat;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.obmenia.PayParams;
import com.obmenia.logreport.LogReportAdapter;
import com.obmenia.sdk.dialog.AuthenticationNoticeDialog;
import com.obmenia.sdk.log.Log;
import com.obmenia.sdk.model.HeartBeat;
import com.obmenia.sdk.model.LoginReturn;
import com.obmenia.sdk.net.http.Callback;
import com.obmenia.sdk.net.service.BaseService;
import com.obmenia.sdk.utils.HttpUtils;
import com.obmenia.sdk.utils.JsonUtils;

import java.util.Map;

/**
 * Heartbeat reporter. While use_heart is 1 and a user is logged in it posts to ADNOTIFY /sdk/heart
 * every heart_time seconds; each reply may carry a real-name prompt and a new use_heart.
 */
public class LogReportSDK extends LogReportAdapter {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private int heartTime;
    private int useHeart;
    private LoginReturn.LoginReturnInfo user;
    private Activity activity;

    /**
     * One shared Runnable instance, which is what lets removeCallbacks cancel the pending beat.
     */
    private final Runnable beat = new Runnable() {
        @Override
        public void run() {
            send();
        }
    };

    @Override
    public void initLogReport(Context context) {
    }

    @Override
    public void onCreateReport(Context context) {
        // A plain Context leaves any earlier activity in place.
        if (context instanceof Activity) {
            activity = (Activity) context;
        }
    }

    @Override
    public void onResumeReport(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void setData(Map<String, Object> params) {
        // Values must arrive as numbers. A missing key, or a string such as "30", gives 0, which
        // stops beating.
        heartTime = intOf(params.get("heart_time"));
        useHeart = intOf(params.get("use_heart"));
        schedule();
    }

    @Override
    public void onLoginReport(LoginReturn loginReturn) {
        // A null return clears the user, so schedule cancels rather than starts a beat.
        user = loginReturn == null ? null : loginReturn.getInfo();
        schedule();
    }

    @Override
    public void onLogoutReport() {
        user = null;
        handler.removeCallbacks(beat);
    }

    @Override
    public void onRegisterReport(Activity context, String registerType) {
    }

    @Override
    public void onRegisterErrorReport(int errorCode, String msg) {
    }

    @Override
    public void onGetOrderReport(PayParams payParams) {
    }

    @Override
    public void onPayReport(PayParams payParams, String paySdk, boolean success) {
    }

    /** (Re)starts the wait for the next beat, or stops when off or logged out. */
    private void schedule() {
        // Removing first keeps at most one beat pending, even when setData, login and a reply all
        // call this.
        handler.removeCallbacks(beat);
        if (useHeart == 1 && heartTime > 0 && user != null) {
            // Seconds are converted to milliseconds in long arithmetic; heart_time 60 waits 60000
            // ms.
            handler.postDelayed(beat, heartTime * 1000L);
        }
    }

    private void send() {
        // If logout came between posting and running, nothing is sent and nothing is rescheduled.
        if (user == null) {
            return;
        }
        HttpUtils.getInstance().post().url(BaseService.COMMON_DOMAIN_ADNOTIFY + "/sdk/heart")
                .addParams("uname", user.getUname())
                .addParams("uid", user.getUid())
                .build().execute(new Callback<HeartBeat>(HeartBeat.class) {
            @Override
            protected void onNext(HeartBeat response) {
                onReply(response);
            }

            @Override
            protected void onErrorJavaBean(HeartBeat response) {
                onReply(response);
            }

            @Override
            protected void onError(int code, String msg, String requestId) {
                Log.e("heart error " + code + ":" + msg);
                // A failed request keeps useHeart as it was, so beating continues at the same
                // interval.
                schedule();
            }
        });
    }

    /** openFCM shows any prompt the reply carries and answers whether use_heart is still 1. */
    private void onReply(HeartBeat response) {
        // False sets useHeart to 0. Login then no longer restarts beating until setData brings
        // use_heart 1 again.
        useHeart = AuthenticationNoticeDialog.openFCM(activity, JsonUtils.toJson(response)) ? 1 : 0;
        schedule();
    }

    private static int intOf(Object o) {
        // Any Number is truncated to an int, so 30.0 gives 30; null and non-numbers give 0.
        return o instanceof Number ? ((Number) o).intValue() : 0;
    }
}
