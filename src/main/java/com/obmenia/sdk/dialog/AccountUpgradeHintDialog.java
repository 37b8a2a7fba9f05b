/*
 * Configures a CommonDialog whose right button closes it and opens phone binding through
 * ControlCenter. The binding's success and failure are both ignored here.
 */
package com.obmenia.sdk.dialog;

import android.app.Activity;

import com.obmenia.sdk.ControlCenter;

/**
 * Shown instead of the upgrade form while no phone is bound; offers to bind one.
 */
public class AccountUpgradeHintDialog extends CommonDialog {

    public AccountUpgradeHintDialog() {
        setTitle("温馨提示");
        setContent("升级账号前请先绑定手机号");
        setRightText("去绑定");
        setRightClickListener(v -> {
            // The activity is captured before dismissing, because getActivity returns null once
            // the fragment is detached.
            Activity activity = getActivity();
            dismissAllowingStateLoss();
            ControlCenter.getInstance().bindPhone(activity, new BindingPhoneDialog.BindPhoneListener() {
                @Override
                public void onSuccess() {
                }

                @Override
                public void onFail() {
                }
            });
        });
    }
}
