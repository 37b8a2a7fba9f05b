/*
 * Handles a broadcast by bringing the host app's launch activity to the front, then passes the
 * received intent to ConnectSDK's registerNotification. The launch step is skipped when the
 * package has no launcher entry, but the intent is always forwarded.
 */
package com.obmenia.sdk.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.obmenia.connect.ConnectSDK;

/**
 * Target of the "gift available" notification: brings the game to the front and opens the gift
 * bags.
 */
public class NotificationBroadcast extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // getLaunchIntentForPackage can return null when the package declares no launcher
        // activity, hence the check below.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (launch != null) {
            // Resumes the existing game task instead of starting a new activity.
            launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            // FLAG_ACTIVITY_NEW_TASK is needed because a receiver's Context is not an Activity.
            context.startActivity(launch);
        }
        ConnectSDK.getInstance().registerNotification(intent);
    }
}
