/*
 * Runs consent steps before a caller's continuation Runnable and remembers the answers in SPUtils
 * preferences under MIUI_GUIDELINE and GUIDELINE. requestMiUINetworkCompatApi31 may first show a
 * dialog guiding the user to the app's settings page. showOnlyBySdk chains that step before the
 * protocol dialog, while show offers the protocol dialog on its own whenever the SDK params carry
 * a BUER_PROTOCOL_GUIDELINE URL. The continuation runs either at once, when no dialog is due, or
 * from the button that accepts. The static protocolDialog holds the dialog opened by
 * showOnlyBySdk, so a second call can tell that it is still on screen.
 */
package com.obmenia.sdk.permission;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;

import com.obmenia.BeSdk;
import com.obmenia.SDKParams;
import com.obmenia.sdk.log.Log;
import com.obmenia.sdk.net.status.BaseInfo;
import com.obmenia.sdk.utils.HardWareUtils;
import com.obmenia.sdk.utils.SPUtils;

@Keep
public class ProtocolGuideline {

    private static ProtocolDialog protocolDialog;

    public static void requestMiUINetworkCompatApi31(Activity activity, boolean onlyOnce, Runnable finishRunnable) {
        // The guide dialog appears only on API level 31 (Build.VERSION_CODES.S) or later, on a
        // device that HardWareUtils.isMi accepts. When onlyOnce is true, it also appears only
        // while the stored MIUI_GUIDELINE flag is not true. In every other case finishRunnable
        // runs at once.
        if (activity != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && HardWareUtils.isMi() && (!onlyOnce || !((Boolean) SPUtils.get(activity, "MIUI_GUIDELINE", false)))) {
            MiUIGuidelineDialog dialog = MiUIGuidelineDialog.getInstance();
            dialog.setLeftBtnVisibility(View.VISIBLE).setLeftClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    SPUtils.put(activity, "MIUI_GUIDELINE", true);
                    if (finishRunnable != null)
                        finishRunnable.run();
                }
            }).setRightClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens this app's details page in system settings with request code 202204.
                    // It neither dismisses the dialog nor runs finishRunnable, so only the left
                    // button moves the flow on.
                    Intent intent = new Intent()
                            .setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                            .setData(Uri.fromParts("package", activity.getPackageName(), null));
                    activity.startActivityForResult(intent, 202204);
                }
            });
            dialog.show(activity.getFragmentManager(), "MiuiGuideline");
        } else {
            if (finishRunnable != null) {
                finishRunnable.run();
            }
        }
    }

    @Keep
    public static void show(@NonNull Activity activity, @NonNull Runnable r) {
        SDKParams sdkParams = BeSdk.getInstance().getSDKParams();
        if (sdkParams != null) {
            String guideLine = sdkParams.getString("BUER_PROTOCOL_GUIDELINE");
            // Unlike showOnlyBySdk, this path never reads the GUIDELINE flag. The dialog therefore
            // appears on every call while the URL is set, and the flag is only written when the
            // user accepts.
            if (!TextUtils.isEmpty(guideLine)) {
                final ProtocolDialog dialog = ProtocolDialog.getInstance().setGuideline(guideLine);
                dialog.setLeftBtnVisibility(View.VISIBLE)
                        .setRightClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                                SPUtils.put(activity, "GUIDELINE", true);
                                if (r != null) {
                                    r.run();
                                }
                            }
                        });
                dialog.show(activity.getFragmentManager(), "ProtocolGuideline");
                return;
            }
        }
        if (r != null) {
            r.run();
        }
    }

    @Keep
    public static void showOnlyBySdk(Activity activity, final Runnable r) {
        // If a dialog from an earlier call is still on screen, this call returns without ever
        // running r.
        if (protocolDialog != null && protocolDialog.getDialog() != null && protocolDialog.getDialog().isShowing()) {
            Log.w("protocolDialog is showing");
            return;
        }
        ProtocolGuideline.requestMiUINetworkCompatApi31(activity, true, new Runnable() {
            @Override
            public void run() {
                // Runs after the settings-guide step. The protocol dialog opens only when consent
                // has not been stored and BaseInfo.show_xy is 1; otherwise r runs directly.
                if (!((Boolean) SPUtils.get(activity, "GUIDELINE", false)) && BaseInfo.show_xy == 1) {
                    protocolDialog = ProtocolDialog.getInstance().setGuideline(BaseInfo.ysxy_url);
                    protocolDialog.setLeftBtnVisibility(View.VISIBLE)
                            .setRightClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    protocolDialog.dismiss();
                                    // Drops the static reference so the closed dialog is no longer
                                    // held and the check above no longer finds it.
                                    protocolDialog = null;
                                    SPUtils.put(activity, "GUIDELINE", true);
                                    if (r != null) {
                                        r.run();
                                    }
                                }
                            });
                    protocolDialog.show(activity.getFragmentManager(), "ProtocolGuideline");
                } else {
                    if (r != null) {
                        r.run();
                    }
                }
            }
        });
    }
}
