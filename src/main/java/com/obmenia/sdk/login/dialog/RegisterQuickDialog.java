/*
 * Shows a dialog that asks the server for a generated account and password ("get_reg_user") and
 * fills both fields with them. The refresh icon repeats that request. The register button works
 * only when the agreement box is ticked; it then posts the two values as "reg". On success it sets
 * the auto-login and save-password preferences, closes the dialog, reports the result and passes
 * the credentials and session id to ControlCenter.registerSuccess. initView binds every view
 * before it calls initData, because the asynchronous callbacks write into those fields.
 */
package com.obmenia.sdk.login.dialog;

import android.content.Intent;
import android.graphics.Paint;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.obmenia.logreport.LogReportUtils;
import com.obmenia.sdk.ControlCenter;
import com.obmenia.sdk.activity.CommonWebActivity;
import com.obmenia.sdk.dialog.BaseDialogFragment;
import com.obmenia.sdk.model.FastRegResult;
import com.obmenia.sdk.model.RegSucResult;
import com.obmenia.sdk.net.http.CallBackAdapter;
import com.obmenia.sdk.net.service.BaseService;
import com.obmenia.sdk.net.status.BaseInfo;
import com.obmenia.sdk.utils.CommonUtils;
import com.obmenia.sdk.utils.HttpUtils;
import com.obmenia.sdk.utils.RUtils;
import com.obmenia.sdk.utils.SPUtils;
import com.obmenia.sdk.utils.ToastUtils;
import com.obmenia.sdk.widget.CustomEditText;

public class RegisterQuickDialog extends BaseDialogFragment {
    /*账号登录中的账号*/
    private CustomEditText mEtaccount_login_account;
    /*账号登录中的密码*/
    private EditText mEtAccountLoginPassword;
    /*账号登录中的登录按钮*/
    private Button mBtnAccountLoginRe;
    private ImageView iv_login_refurbish;

    private CheckBox buer_cb_account_login_hide_show;
    private TextView buer_tv_accept_agreement;
    private CheckBox buer_cb_accept_agreement;
    /**
     * Default agreement page, built on BaseService.COMMON_DOMAIN_IMAGE; it is opened only when
     * neither BaseInfo.argeement_url nor the local string resource is set, and the agreement click
     * handler overwrites it in place.
     */
    private String buer_tv_accept_agreement_url = BaseService.COMMON_DOMAIN_IMAGE + "/html/xieyi.html";
    /**
     * Set by initData from an optional string resource and left null when that resource is
     * missing; when it is non-empty it wins over every other agreement URL.
     */
    private String buer_tv_local_accept_agreement_url = null;

    @Override
    public String getLayoutId() {
        // Returns a layout name rather than a numeric id.
        return "buer_register_quick";
    }

    private void initData() {
        //快速注册账号上报
        LogReportUtils.getDefault().onReportInterval("50");
        // onNext fills the fields only when both data and its info are non-null; otherwise the
        // fields keep whatever they held, so a failed refresh leaves the previous credentials in
        // place.
        HttpUtils.getInstance().postBASE_URL()
                .addDo("get_reg_user")
                .isShowprogressDia(mContext, true, "账号获取中")
                .build()
                .execute(new CallBackAdapter<FastRegResult>(FastRegResult.class) {
                    @Override
                    protected void onNext(FastRegResult data) {
                        if (data != null && data.getInfo() != null) {
                            mEtaccount_login_account.setText(data.getInfo().getUname());
                            mEtAccountLoginPassword.setText(data.getInfo().getPwd());
                        }
                    }
                });

        // RUtils.addRInfo returns 0 when no resource has this name; that case maps to null here so
        // the agreement click falls back to the other URLs.
        int resourceId = RUtils.addRInfo(mContext, "string", "local_accept_agreement_url");
        buer_tv_local_accept_agreement_url = resourceId != 0 ? mContext.getString(resourceId) : null;
    }

    protected void initRegister() {
        // Checked before the field checks, so with no network the user sees only the network
        // message even if the fields are empty.
        if (!CommonUtils.isNetWorkAvailable(mContext)) {
            ToastUtils.toastShow(mContext, "网络异常,请检查连接状态或稍后再试");
            return;
        }
        // The fields are empty when get_reg_user returned no info or the user cleared them.
        if (TextUtils.isEmpty(mEtaccount_login_account.getText())) {
            ToastUtils.toastShow(mContext, "未获取账号");
            return;
        }
        if (TextUtils.isEmpty(mEtAccountLoginPassword.getText())) {
            ToastUtils.toastShow(mContext, "未获取密码");
            return;
        }

        //快速注册请求上报
        LogReportUtils.getDefault().onReportInterval("60");

        // Both values are trimmed, so an account of " abc " is sent as "abc".
        HttpUtils.getInstance().postBASE_URL()
                .addDo("reg")
                .addParams("uname", mEtaccount_login_account.getText().toString().trim())
                .addParams("pwd", mEtAccountLoginPassword.getText().toString().trim())
                .isShowprogressDia(mContext, true, "登录中")
                .build()
                .execute(new CallBackAdapter<RegSucResult>(RegSucResult.class) {

                    @Override
                    protected void onErrorAfterToast(int code, String msg, String errorMessage) {
                        // Shows the server message, then reports the error code and message.
                        ToastUtils.toastShow(mContext, msg);
                        //注册错误上报
                        LogReportUtils.getDefault().onRegisterErrorReport(code, msg);
                    }

                    @Override
                    protected void onNext(RegSucResult data) {
                        // Both preferences are written before dismiss and before the hand-off to
                        // ControlCenter below.
                        SPUtils.put(mContext, "isautologin", true);
                        SPUtils.put(mContext, "savepsd", true);
                        dismiss();
                        LogReportUtils.getDefault().onEventReport(data);
                        // The success report uses the name the server returned, while
                        // registerSuccess below is given the trimmed text from the fields, which
                        // still hold their values after dismiss.
                        LogReportUtils.getDefault().onRegisterSuccReport(mContext, data.getInfo().getUname());

                        //注册成功
                        ControlCenter.getInstance().registerSuccess(
                                mContext,
                                mEtaccount_login_account.getText().toString().trim(),
                                mEtAccountLoginPassword.getText().toString().trim(),
                                true,
                                BaseInfo.gChannelId,
                                data.getSessionId());
                    }
                });
    }

    @Override
    public void initView(View mContentView) {
        setCancelable(false);
        /*账号登录中的账号*/
        mEtaccount_login_account = mContentView.findViewById(RUtils.addRInfo("id", "buer_account_login_account"));
        /*账号登录中的密码*/
        mEtAccountLoginPassword = mContentView.findViewById(RUtils.addRInfo("id", "buer_account_login_password"));
		/*删除账号时，清除密码*/
        mEtaccount_login_account.setmDelListener(new CustomEditText.CustomEditTextDelListener() {
            @Override
            public void DelStr() {
                mEtAccountLoginPassword.setText("");
            }
        });

        /*账号登录中的登录按钮*/
        mBtnAccountLoginRe = mContentView.findViewById(RUtils.addRInfo("id", "buer_account_login_reg"));
        // The listener reads buer_cb_accept_agreement when it is clicked; that field is assigned
        // further down in this method, before any click can happen.
        mBtnAccountLoginRe.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (buer_cb_accept_agreement.isChecked()) {
                    initRegister();
                } else {
                    ToastUtils.toastShow(mContext, "请先阅读并同意用户及隐私协议");
                }
            }
        });
		/*快速注册中的刷新按钮*/
        iv_login_refurbish = mContentView.findViewById(RUtils.addRInfo("id", "iv_login_refurbish"));
        /*隐私协议*/
        buer_tv_accept_agreement = mContentView.findViewById(RUtils.addRInfo("id", "buer_tv_accept_agreement"));
        // setFlags replaces the whole flag set, which clears anti-aliasing, so the next line turns
        // it back on.
        buer_tv_accept_agreement.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);//显示文字下划线
        buer_tv_accept_agreement.getPaint().setAntiAlias(true);//去锯齿
        buer_tv_accept_agreement.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The URL is chosen in order, and the last match wins: the default first, then
                // BaseInfo.argeement_url, then the local resource. With only the server URL "A"
                // set, "A" opens; with both set, the local one opens.
                if (!TextUtils.isEmpty(BaseInfo.argeement_url)) {
                    buer_tv_accept_agreement_url = BaseInfo.argeement_url;
                }
                if (!TextUtils.isEmpty(buer_tv_local_accept_agreement_url)) {
                    buer_tv_accept_agreement_url = buer_tv_local_accept_agreement_url;
                }
                mContext.startActivity(new Intent(mContext, CommonWebActivity.class).putExtra("url", buer_tv_accept_agreement_url));
            }
        });
        buer_cb_accept_agreement = mContentView.findViewById(RUtils.addRInfo("id", "buer_cb_accept_agreement"));
        // The box always starts unticked, so the user must tick it again each time the view is
        // built before registering.
        buer_cb_accept_agreement.setChecked(false);

        iv_login_refurbish.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A refresh runs the full initData again: it sends another report, requests a new
                // account and resolves the resource again.
                initData();
            }
        });

        /*账号登录中CheckBox显示或者隐藏密码*/
        buer_cb_account_login_hide_show = mContentView.findViewById(RUtils.addRInfo("id", "buer_cb_account_login_hide_show"));
        buer_cb_account_login_hide_show.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    mEtAccountLoginPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());//显示密码
                } else {
                    mEtAccountLoginPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());//隐藏密码
                }
                // Puts the caret back at the end of the text after the display mode changes.
                mEtAccountLoginPassword.setSelection(mEtAccountLoginPassword.length());// 密码框的光标在当前密码长度的位置
            }
        });
        // The password starts hidden; the listener above reacts only to later changes of the
        // checkbox.
        mEtAccountLoginPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());//隐藏密码
        // Called last so that both fields are bound before the request callback can write to them.
        initData();
        getDialog().setCancelable(false);
    }


}
