/*
 * Shows one shared, non-dismissable-by-touch progress dialog with a message, and tears it down.
 * The static sDialog is the only state, so show and cancel must be paired by callers across
 * screens.
 */
package com.obmenia.sdk.widget;

import android.app.Activity;
import android.app.ProgressDialog;

/**
 * One shared progress dialog with a message.
 */
public class LoadingDialog {

    private static ProgressDialog sDialog;

    public static void showDialogForLoading(Activity activity, String msg, boolean cancelable) {
        // Only one dialog at a time. While one is showing, new requests are dropped, and their
        // message is dropped with them.
        if (activity == null || activity.isFinishing() || (sDialog != null && sDialog.isShowing())) {
            return;
        }
        try {
            sDialog = new ProgressDialog(activity);
            sDialog.setMessage(msg);
            sDialog.setCancelable(cancelable);
            sDialog.setCanceledOnTouchOutside(false);
            sDialog.show();
        } catch (Exception e) {
            // show can throw, for example when the activity's window is gone. The reference is
            // cleared so the next call can try again.
            sDialog = null;
        }
    }

    public static void cancelDialogForLoading() {
        try {
            if (sDialog != null && sDialog.isShowing()) {
                sDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Cleared even when dismiss throws, so a stale dialog never blocks the next show.
        sDialog = null;
    }
}
