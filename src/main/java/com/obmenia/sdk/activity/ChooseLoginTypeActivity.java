/*
 * Shows two buttons. A tap starts the matching OAuth sign-in through OauthCheckUtil, using the app
 * id read from manifest meta-data, and then closes the dialog either way.
 */
package com.obmenia.sdk.activity;

import android.view.View;

import com.obmenia.sdk.dialog.BaseDialogFragment;
import com.obmenia.sdk.utils.CommonUtils;
import com.obmenia.sdk.utils.RUtils;
import com.obmenia.sdk.utils.oauth.OauthCheckUtil;

/**
 * Login-type choice (QQ / WeChat) of the OAuth path. A dialog fragment despite its name.
 */
public class ChooseLoginTypeActivity extends BaseDialogFragment implements View.OnClickListener {

    private View mQQLogin, mWXLogin;

    @Override
    public String getLayoutId() {
        return "buer_dialog_choose_login_type";
    }

    @Override
    public void initView(View view) {
        // Ids are looked up by name at runtime through RUtils, so the layout must define these
        // exact names.
        mQQLogin = view.findViewById(RUtils.addRInfo(mContext, "id", "buer_btn_qqlogin"));
        mWXLogin = view.findViewById(RUtils.addRInfo(mContext, "id", "buer_btn_wxlogin"));
        mQQLogin.setOnClickListener(this);
        mWXLogin.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == mQQLogin) {
            OauthCheckUtil.getInstance().loginWithQQ(CommonUtils.getStringFromMateData(mContext, "BUER_QQAPPID"));
        } else if (v == mWXLogin) {
            OauthCheckUtil.getInstance().loginWithWXByRespCode(CommonUtils.getStringFromMateData(mContext, "BUER_WXAPPID"));
        }
        // Dismissing with state loss allowed means closing after the sign-in starts does not throw
        // if the activity state was already saved.
        dismissAllowingStateLoss();
    }
}
