/*
 * Reports whether the app, or its caller over IPC, lacks permission to write external storage.
 */
package com.obmenia.sdk.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

public class CheckNeedPermissionStateUtils {

    /** true while the storage write permission is not granted (so app-private storage is used) */
    public static boolean checkNeedStoragePermissionState(Context context) {
        // Checking calling-or-self means that during an IPC call the caller's grants are checked,
        // not only this app's.
        return context.checkCallingOrSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED;
    }
}
