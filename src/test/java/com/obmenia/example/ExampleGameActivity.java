/*
 * Acts as the game side of the SDK in tests. Every lifecycle and result callback of the activity
 * is passed to the BeApi singleton after the framework's own handling. Every SDKCallBack result
 * becomes a short text line appended to results. Because initSDK is called from onCreate, building
 * the activity is enough to start the SDK's init. Tests read results, user and payParams after
 * waiting for them with Host.await.
 */
package com.obmenia.example;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;

import com.obmenia.PayParams;
import com.obmenia.SDKCallBack;
import com.obmenia.sdk.BeApi;
import com.obmenia.sdk.model.ExtensionBean;
import com.obmenia.sdk.model.SDKUser;

import java.util.ArrayList;
import java.util.List;

/** A short example game: forwards its lifecycle to BeApi, calls initSDK and logs every SDKCallBack result. */
public class ExampleGameActivity extends Activity implements SDKCallBack {
    /**
     * Tag for both the logcat lines and the standard output lines.
     */
    static final String TAG = "ExampleGame";
    /** Every result the SDK reported, in order, e.g. "init:1", "login:4:user". */
    public final List<String> results = new ArrayList<>();
    /**
     * The user from the latest login result, possibly null.
     */
    public SDKUser user;
    /**
     * The parameters from the latest pay result.
     */
    public PayParams payParams;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This activity is passed both as the host and as the callback, so results come back to
        // its record method.
        BeApi.getInstance().initSDK(this, savedInstanceState, this);
    }

    /**
     * Writes each line to the list that tests poll, to logcat, and to standard output so a
     * Robolectric run shows it in the console.
     */
    private void record(String line) {
        results.add(line);
        Log.i(TAG, line);
        System.out.println(TAG + ": " + line);
    }

    @Override public void onInitResult(int code, String msg) { record("init:" + code); }
    @Override public void onLoginResult(int code, String msg, SDKUser user) {
        this.user = user;
        // A null user is written as the text null, for example login:4:null, instead of throwing.
        record("login:" + code + ":" + (user == null ? null : user.getUsername()));
    }
    @Override public void onLogoutResult(int code, String msg) { record("logout:" + code); }
    @Override public void onPayResult(int code, String msg, PayParams params) {
        payParams = params;
        record("pay:" + code);
    }
    @Override public void onExitResult(boolean exit) { record("exit:" + exit); }
    @Override public void onExtension(ExtensionBean bean) { record("extension"); }

    /**
     * Each override calls super first, then BeApi with the same arguments, so the SDK sees each
     * event after the framework has handled it.
     */
    @Override protected void onStart() { super.onStart(); BeApi.getInstance().onStart(this); }
    @Override protected void onRestart() { super.onRestart(); BeApi.getInstance().onRestart(this); }
    @Override protected void onResume() { super.onResume(); BeApi.getInstance().onResume(this); }
    @Override protected void onPause() { super.onPause(); BeApi.getInstance().onPause(this); }
    @Override protected void onStop() { super.onStop(); BeApi.getInstance().onStop(this); }
    @Override protected void onDestroy() { super.onDestroy(); BeApi.getInstance().onDestroy(this); }
    @Override protected void onNewIntent(Intent intent) { super.onNewIntent(intent); BeApi.getInstance().onNewIntent(intent); }
    @Override protected void onSaveInstanceState(Bundle out) { super.onSaveInstanceState(out); BeApi.getInstance().onSaveInstanceState(out); }
    @Override public void onConfigurationChanged(Configuration c) { super.onConfigurationChanged(c); BeApi.getInstance().onConfigurationChanged(c); }
    @Override public void onWindowFocusChanged(boolean f) { super.onWindowFocusChanged(f); BeApi.getInstance().onWindowFocusChanged(f); }
    @Override protected void onActivityResult(int req, int res, Intent data) {
        super.onActivityResult(req, res, data);
        BeApi.getInstance().onActivityResult(req, res, data);
    }
    @Override public void onRequestPermissionsResult(int req, String[] perms, int[] grants) {
        super.onRequestPermissionsResult(req, perms, grants);
        BeApi.getInstance().onRequestPermissionsResult(req, perms, grants);
    }
}
