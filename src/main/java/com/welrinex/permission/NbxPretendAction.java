/*
 * Called with each dialog answer. It writes the permission and the choice to the log under the nbx
 * tag and changes nothing else.
 */
package com.welrinex.permission;

import android.app.Activity;
import android.util.Log;

/**
 * Hook run on every answer from the permission dialogs; it only logs.
 */
public class NbxPretendAction {

    public static void handlePermissionResult(Activity activity, String permission, boolean userAgree) {
        Log.i("nbx", "handlePermissionResult " + permission + " agree:" + userAgree);
    }
}
