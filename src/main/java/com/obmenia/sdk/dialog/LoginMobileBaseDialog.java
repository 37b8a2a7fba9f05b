/*
 * An empty frame whose whole content is a phone login view built in code and given this fragment
 * as its owner.
 */
package com.obmenia.sdk.dialog;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.obmenia.sdk.login.LoginByPhoneNunView_tencent;
import com.obmenia.sdk.utils.RUtils;

/**
 * Phone-code login dialog; hosts LoginByPhoneNunView_tencent, which closes it.
 */
public class LoginMobileBaseDialog extends BaseDialogFragment {

    @Override
    public String getLayoutId() {
        return "buer_login_mobile_base";
    }

    @Override
    public void initView(View view) {
        LinearLayout container = view.findViewById(RUtils.addRInfo(mContext, "id", "buer_linearlayout_logincontrol"));
        // The view fills the width and wraps its content height. A new view is built each time
        // initView runs.
        container.addView(new LoginByPhoneNunView_tencent(mContext, this),
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }
}
