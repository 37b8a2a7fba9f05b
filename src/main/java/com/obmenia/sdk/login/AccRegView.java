/*
 * Account-and-password registration screen: the constructor inflates a layout looked up by
 * resource name, then wires the account and password fields, a show-password toggle, an agreement
 * checkbox and link, and a register button. Register clicks go to initRegister only while the
 * agreement box is ticked. initRegister checks the network and both fields, then posts a "reg"
 * request. On success it sets two preferences, reports events and passes the trimmed credentials
 * and session id to ControlCenter. The agreement link's URL is chosen at click time from the
 * default, server and local values.
 */
package com.obmenia.sdk.login;

import android.app.Activity;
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
import android.widget.FrameLayout;
import android.widget.TextView;

import com.obmenia.logreport.LogReportUtils;
import com.obmenia.sdk.ControlCenter;
import com.obmenia.sdk.activity.CommonWebActivity;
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

/**
 * 注册页面：采用账号和密码注册
 */
public class AccRegView extends FrameLayout {


    private CustomEditText mEtaccount_login_account;
    private EditText mEtAccountLoginPassword;
    private CheckBox buer_cb_account_login_hide_show;
    private Button mBtnAccountLoginRe;
    private CheckBox buer_cb_accept_agreement;
    private TextView buer_tv_accept_agreement;
    private View mView;
    //用户协议地址
    private String buer_tv_accept_agreement_url =
            BaseService.COMMON_DOMAIN_IMAGE + "/html/xieyi.html";
    /**
     * Stays null unless the host app defines the local_accept_agreement_url string. It is filled
     * in initData, after initView, but it is only read when the link is clicked, so that order is
     * enough.
     */
    private String buer_tv_local_accept_agreement_url = null;
    private Activity mActivity;

    public AccRegView(Activity mActivity) {
        super(mActivity);
        this.mActivity = mActivity;
        // Passing this as the root attaches the inflated children to this FrameLayout, and mView
        // is that root, so initView's lookups search the new children.
        mView = inflate(mActivity, RUtils.addRInfo("layout", "buer_acc_register"), this);
        initView();
        initData();
    }

    private void initData() {
        // Reports interval event "50" each time this view is built.
        LogReportUtils.getDefault().onReportInterval("50");
        int localAgreementUrlId = RUtils.addRInfo(mActivity, "string", "local_accept_agreement_url");
        // A zero resource id means the string is not defined, so the local URL stays null and the
        // link falls back to the other URLs.
        buer_tv_local_accept_agreement_url = localAgreementUrlId != 0 ? mActivity.getString(localAgreementUrlId) : null;
    }

    private void initView() {
        mEtaccount_login_account =
                mView
                .findViewById(RUtils.addRInfo("id", "buer_account_login_account"));
        mEtAccountLoginPassword =
                mView
                .findViewById(RUtils.addRInfo("id", "buer_account_login_password"));
        // Clearing the account through the custom delete control also empties the password, so an
        // old password is not left beside a new account.
        mEtaccount_login_account.setmDelListener(new CustomEditText.CustomEditTextDelListener() {
            @Override
            public void DelStr() {
                mEtAccountLoginPassword.setText("");
            }
        });
        mBtnAccountLoginRe =
                mView.findViewById(RUtils.addRInfo("id", "buer_account_login_reg"));
        mBtnAccountLoginRe.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checkbox field is assigned later in initView, but a click can only arrive
                // after initView has returned, so it is set by then.
                if (buer_cb_accept_agreement.isChecked()) {
                    initRegister();
                } else {
                    ToastUtils.toastShow(getContext(), "请先阅读并同意用户及隐私协议");
                }
            }
        });

        buer_tv_accept_agreement =
                mView.findViewById(RUtils.addRInfo("id", "buer_tv_accept_agreement"));
        buer_tv_accept_agreement.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        buer_tv_accept_agreement.getPaint().setAntiAlias(true);
        buer_tv_accept_agreement.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Precedence is local resource, then server-supplied BaseInfo.argeement_url, then
                // the default domain page. For example, if both overrides are non-empty, the local
                // one is written last and wins. The field keeps the last value chosen, so the
                // default is lost after the first override.
                if (!TextUtils.isEmpty(BaseInfo.argeement_url)) {
                    buer_tv_accept_agreement_url = BaseInfo.argeement_url;
                }
                if (!TextUtils.isEmpty(buer_tv_local_accept_agreement_url)) {
                    buer_tv_accept_agreement_url = buer_tv_local_accept_agreement_url;
                }
                getContext().startActivity(
                        new Intent(getContext(), CommonWebActivity.class).putExtra(
                                "url",
                                buer_tv_accept_agreement_url));
            }
        });

        buer_cb_accept_agreement =
                mView.findViewById(RUtils.addRInfo("id", "buer_cb_accept_agreement"));
        // The agreement box starts unticked each time the view is built, so the user must tick it
        // before registering.
        buer_cb_accept_agreement.setChecked(false);

        buer_cb_account_login_hide_show =
                mView.findViewById(
                        RUtils.addRInfo("id", "buer_cb_account_login_hide_show")
                );
        buer_cb_account_login_hide_show.setOnCheckedChangeListener(
                new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // Checked shows the password as plain text; unchecked masks it again.
                        if (isChecked) {
                            mEtAccountLoginPassword.setTransformationMethod(
                                    HideReturnsTransformationMethod.getInstance());
                        } else {
                            mEtAccountLoginPassword
                                    .setTransformationMethod(PasswordTransformationMethod
                                            .getInstance());
                        }
                        // Swapping the transformation method resets the cursor, so it is moved
                        // back to the end of the text.
                        mEtAccountLoginPassword.setSelection(
                                mEtAccountLoginPassword.length()
                        );
                    }
                }
        );
        // The password starts masked, which matches the toggle's initial unchecked state.
        mEtAccountLoginPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
    }


    /**
     * 注册 账号和密码注册
     */
    protected void initRegister() {
        // Checks run in a fixed order: network, then account, then password. Only the first
        // failing one shows its toast, and no request is sent.
        if (!CommonUtils.isNetWorkAvailable(mActivity)) {
            ToastUtils.toastShow(
                    mActivity,
                    "网络异常,请检查连接状态或稍后再试"
            );
        } else if (TextUtils.isEmpty(mEtaccount_login_account.getText())) {
            ToastUtils.toastShow(mActivity, "未获取账号");
        } else if (TextUtils.isEmpty(mEtAccountLoginPassword.getText())) {
            ToastUtils.toastShow(mActivity, "未获取密码");
        } else {
            //上报点击注册事件
            LogReportUtils.getDefault().onReportInterval("60");
            // The request uses action "reg" with the trimmed account and password; for example, "
            // abc " is sent as "abc". A blocking progress dialog stays up while it runs.
            HttpUtils.getInstance()
                    .postBASE_URL()
                    .addDo("reg")
                    .addParams(
                            "uname",
                            mEtaccount_login_account.getText().toString().trim()
                    )
                    .addParams(
                            "pwd",
                            mEtAccountLoginPassword.getText().toString().trim()
                    )
                    .isShowprogressDia(mActivity, true, "登录中")
                    .build()
                    .execute(new CallBackAdapter<RegSucResult>(RegSucResult.class) {
                        // Shows the server's message and reports the error code together with that
                        // message.
                        @Override
                        protected void onErrorAfterToast(
                                int errorCode,
                                String errmsg,
                                String errorMsg
                        ) {
                            ToastUtils.toastShow(
                                    mActivity,
                                    errmsg
                            );
                            LogReportUtils.getDefault().onRegisterErrorReport(errorCode, errmsg);
                        }

                        @Override
                        protected void onNext(RegSucResult baseResolveBean) {
                            // Both preferences are written before ControlCenter is told of the
                            // success, so they are already stored when it runs.
                            SPUtils.put(mActivity, "isautologin", true);
                            SPUtils.put(mActivity, "savepsd", true);
                            //上报注册成功事件
                            LogReportUtils.getDefault().onEventReport(baseResolveBean);
                            // The success report uses the user name returned in the response info,
                            // not the name typed into the field.
                            LogReportUtils.getDefault().onRegisterSuccReport(
                                    mActivity,
                                    baseResolveBean.getInfo().getUname()
                            );
                            // The fields are read again when the response arrives and trimmed the
                            // same way as the request values. They are passed with a true flag,
                            // the current channel id and the session id returned by the server.
                            ControlCenter.getInstance().registerSuccess(
                                    mActivity,
                                    mEtaccount_login_account.getText().toString().trim(),
                                    mEtAccountLoginPassword.getText().toString().trim(),
                                    true,
                                    BaseInfo.gChannelId,
                                    baseResolveBean.getSessionId()
                            );
                        }
                    });
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }
}
