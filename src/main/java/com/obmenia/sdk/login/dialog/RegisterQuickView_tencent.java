/*
 * A FrameLayout version of the quick-register form that inflates its layout into itself. It
 * requests a generated account with "fastreg" as soon as it is constructed and puts the returned
 * name and password into the fields. The refresh icon repeats that request. The register button
 * needs the agreement box ticked; it then posts "reg" with the trimmed values and fixed extra
 * parameters. On success it writes the auto-login and save-password preferences, calls
 * ControlCenter.registerSuccess and reports. Both constructors set mActivity and bind the views
 * before initData, because the request and its callback use them.
 */
package com.obmenia.sdk.login.dialog;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.obmenia.logreport.LogReportUtils;
import com.obmenia.sdk.ControlCenter;
import com.obmenia.sdk.activity.CommonWebActivity;
import com.obmenia.sdk.dialog.LoginDialog_tencent;
import com.obmenia.sdk.model.FastRegResult;
import com.obmenia.sdk.model.RegSucResult;
import com.obmenia.sdk.net.http.CallBackAdapter;
import com.obmenia.sdk.net.status.BaseInfo;
import com.obmenia.sdk.utils.HttpUtils;
import com.obmenia.sdk.utils.RUtils;
import com.obmenia.sdk.utils.SPUtils;
import com.obmenia.sdk.utils.ToastUtils;

public class RegisterQuickView_tencent extends FrameLayout {
    private View mView;
    private Activity mActivity;
    private LoginDialog_tencent mLoginDialog;
    /*账号登录中的账号*/
    private EditText mEtaccount_login_account;
    /*账号登录中的密码*/
    private EditText mEtAccountLoginPassword;
    /*账号登录中的登录按钮*/
    private Button mBtnAccountLoginRe;
    private ImageView iv_login_refurbish;

    private CheckBox buer_cb_account_login_hide_show;
    private TextView buer_tv_accept_agreement;
    private CheckBox buer_cb_accept_agreement;

    /**
     * Inflates into this view, as the other constructor does. mLoginDialog stays null with this
     * constructor.
     */
    public RegisterQuickView_tencent(Activity context, AttributeSet attrs) {
        super(context, attrs);

        // With this view as the root, inflate attaches the layout as a child and returns this
        // view, so the findViewById calls on mView search this view's own children.
        mView = inflate(context, RUtils.addRInfo("layout", "buer_register_quick_tencent"), this);
        // Must be set before initData, which passes mActivity to the progress dialog.
        mActivity = context;

        initView();
        initData();
    }

    /**
     * Stores the given LoginDialog_tencent and then builds the view the same way as the other
     * constructor, so a "fastreg" request starts as soon as the object is created.
     */
    public RegisterQuickView_tencent(Activity context, LoginDialog_tencent loginDialog) {
        super(context);
        mLoginDialog = loginDialog;
        mActivity = context;
        mView = inflate(context, RUtils.addRInfo("layout", "buer_register_quick_tencent"), this);

        initView();
        initData();
    }

    private void initData() {
        //注册账号
        HttpUtils.getInstance().postBASE_URL()
                .addDo("fastreg")
                .addParams("appid", BaseInfo.gAppId)
                .addParams("adid", "")
                .addParams("server_id", "1")
                .addParams("reg_type","1")
                .isShowprogressDia(mActivity, true, "账号获取中")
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
    }

    private void initView() {
        /*账号登录中的账号*/
        mEtaccount_login_account = mView.findViewById(RUtils.addRInfo("id", "buer_account_login_account"));
        /*账号登录中的密码*/
        mEtAccountLoginPassword = mView.findViewById(RUtils.addRInfo("id", "buer_account_login_password"));
        /*账号登录中的登录按钮*/
        mBtnAccountLoginRe = mView.findViewById(RUtils.addRInfo("id", "buer_account_login_reg"));
        // The agreement field is read at click time; it is assigned a few lines below, before any
        // click can happen.
        mBtnAccountLoginRe.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (buer_cb_accept_agreement.isChecked()) {
                    initRegister();
                } else {
                    ToastUtils.toastShow(getContext(), "请先阅读并同意用户及隐私协议");
                }
            }
        });
        iv_login_refurbish = mView.findViewById(RUtils.addRInfo("id", "iv_login_refurbish"));
        // Each tap sends a new "fastreg" request and overwrites both fields on success.
        iv_login_refurbish.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                initData();
            }
        });
        /*隐私协议*/
        buer_tv_accept_agreement = mView.findViewById(RUtils.addRInfo("id", "buer_tv_accept_agreement"));
        // setFlags clears anti-aliasing, so the next line restores it.
        buer_tv_accept_agreement.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);//显示文字下划线
        buer_tv_accept_agreement.getPaint().setAntiAlias(true);//去锯齿
        buer_tv_accept_agreement.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Always opens one fixed address; there is no fallback chain here.
                getContext().startActivity(new Intent(getContext(), CommonWebActivity.class).putExtra("url", "http://www.baidu.com/app/xieyi.html"));
            }
        });
        // Its checked state is not reset here, so it starts as the layout defines it.
        buer_cb_accept_agreement = mView.findViewById(RUtils.addRInfo("id", "buer_cb_accept_agreement"));

        /*账号登录中CheckBox显示或者隐藏密码*/
        buer_cb_account_login_hide_show = mView.findViewById(RUtils.addRInfo("id", "buer_cb_account_login_hide_show"));
        // No transformation is set at start, so the password field begins as the layout defines it
        // until this box is toggled.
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

    }

    /**
     * Only the fields are checked here, with no network check; an empty field shows a message and
     * sends nothing.
     */
    protected void initRegister() {
        if (TextUtils.isEmpty(mEtaccount_login_account.getText())) {
            ToastUtils.toastShow(mActivity, "未获取账号");
            return;
        }
        if (TextUtils.isEmpty(mEtAccountLoginPassword.getText())) {
            ToastUtils.toastShow(mActivity, "未获取密码");
            return;
        }
        // Besides the trimmed credentials, it sends an empty cplaceid and adid and the same fixed
        // server_id and reg_type values as the "fastreg" request.
        HttpUtils.getInstance().postBASE_URL()
                .addDo("reg")
                .addParams("uname", mEtaccount_login_account.getText().toString().trim())
                .addParams("pwd", mEtAccountLoginPassword.getText().toString().trim())
                .addParams("cplaceid", "")
                .addParams("adid", "")
                .addParams("server_id", "1")
                .addParams("reg_type","1")
                .isShowprogressDia(mActivity,true)
                .build()
                .execute(new CallBackAdapter<RegSucResult>(RegSucResult.class) {
                    // Reports the code and message; no toast is shown in this override.
                    @Override
                    protected void onErrorAfterToast(int code, String msg, String errorMessage) {
                        //注册错误上报
                        LogReportUtils.getDefault().onRegisterErrorReport(code, msg);
                    }
                    @Override
                    protected void onNext(RegSucResult data) {
                        // The preferences are written before the hand-off to ControlCenter.
                        SPUtils.put(mActivity, "isautologin", true);
                        SPUtils.put(mActivity, "savepsd", true);
                        // The account is passed as null and the password as the raw field text,
                        // not trimmed as it was for the request.
                        ControlCenter.getInstance().registerSuccess(
                                mActivity,
                                null,
                                mEtAccountLoginPassword.getText().toString(),
                                true,
                                BaseInfo.gChannelId,
                                data.getSessionId());

                        // Runs after registerSuccess and uses the name returned by the server.
                        LogReportUtils.getDefault().onRegisterSuccReport(mActivity, data.getInfo().getUname());
                    }
                });
    }

    @Override
    protected void onFinishInflate() {
        // Only delegates; it adds no work of its own.
        super.onFinishInflate();
    }


}
