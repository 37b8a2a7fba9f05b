/*
 * Mirror of the host Activity's lifecycle and input callbacks, so a registered listener receives
 * the same events the Activity itself gets. Lifecycle methods take the Activity as a parameter.
 * The result, configuration, state-saving, back, intent and focus methods pass only the event's
 * own data.
 */
package com.obmenia;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

/**
 * Activity lifecycle events BeSdk fans out to registered callbacks.
 */
public interface MainActivityCallback {

    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onCreate(Activity activity, Bundle savedInstanceState);

    void onStart(Activity activity);

    void onResume(Activity activity);

    void onPause(Activity activity);

    void onStop(Activity activity);

    void onDestroy(Activity activity);

    void onRestart(Activity activity);

    void onConfigurationChanged(Configuration newConfig);

    void onSaveInstanceState(Bundle outState);

    void onBackPressed();

    void onNewIntent(Intent intent);

    void onWindowFocusChanged(boolean hasFocus);
}
