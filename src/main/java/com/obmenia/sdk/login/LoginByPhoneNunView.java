/*
 * Shows a phone-number login form: the user requests an SMS verification code, then submits it to
 * log in. getVerificationCode stores the server result and starts the button countdown.
 * doPhoneLogin refuses to run until that result exists, then sends the code along with the
 * temporary session id held in BaseInfo. Every click first requires network access, and login also
 * requires the agreement checkbox to be ticked when the layout has one. On success the session is
 * stored globally and handed to LoginControl; on error a dialog is shown and the SDK auth callback
 * receives an empty user.
 */
package com.obmenia.sdk.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.obmenia.BeSdk;
import com.obmenia.logreport.LogReportUtils;
import com.obmenia.sdk.LoginControl;
import com.obmenia.sdk.activity.CommonWebActivity;
import com.obmenia.sdk.model.GetVerificationCodeResult;
import com.obmenia.sdk.model.LoginReturn;
import com.obmenia.sdk.model.SDKUser;
import com.obmenia.sdk.net.http.CallBackAdapter;
import com.obmenia.sdk.net.service.BaseService;
import com.obmenia.sdk.net.status.BaseInfo;
import com.obmenia.sdk.utils.CommonUtils;
import com.obmenia.sdk.utils.HttpUtils;
import com.obmenia.sdk.utils.RUtils;
import com.obmenia.sdk.utils.ToastUtils;
import com.obmenia.sdk.widget.CountDownTimerButton;

public class LoginByPhoneNunView extends FrameLayout implements View.OnClickListener {


    private EditText mET_PhoneNumInput;//手机号码输入框
    private EditText mET_VerificationCodeInput;//验证码输入框
    private CountDownTimerButton mBtn_GetVerificationCode;//获取验证码按钮
    private Button mBtn_LoginByPhoneNum;//手机登录按钮
    private View mView;
    private GetVerificationCodeResult mGetVerificationCodeResult;
    private Activity mActivity;
    private TextView buer_tv_accept_agreement;
    /**
     * Default agreement page. At click time it is replaced by the server URL or the local resource
     * URL when either is set.
     */
    private String buer_tv_accept_agreement_url = BaseService.COMMON_DOMAIN_IMAGE + "/html/xieyi.html";
    private CheckBox buer_cb_accept_agreement;
    /**
     * Set from the optional local_accept_agreement_url string resource; it stays null when no such
     * resource exists.
     */
    private String buer_tv_local_accept_agreement_url = null;

    public LoginByPhoneNunView(Context context) {
        super(context);
        mActivity = (Activity) context;
        mView = inflate(context, RUtils.addRInfo("layout", "buer_login_phonenum"), this);
        initView();
    }

    public LoginByPhoneNunView(Context activity, AttributeSet attrs) {
        super(activity, attrs);
        mActivity = (Activity) activity;
        mView = inflate(activity, RUtils.addRInfo("layout", "buer_login_phonenum"), this);
        initView();
    }

    private void doPhoneLogin() {
        // Non-null only after a code request succeeded in this view. The typed code is sent
        // together with the shared temporary session id.
        if (mGetVerificationCodeResult != null) {
            LogReportUtils.getDefault().onReportInterval("90");
            HttpUtils.getInstance()
                    .postBASE_URL()
                    .addDo("check_login_phone_code")
                    .addParams("phpsessid", BaseInfo.tempPhpsessid)
                    .addParams("code", mET_VerificationCodeInput.getText().toString())
                    .isShowprogressDia(mActivity, true, "登录中...")
                    .build()
                    .execute(new CallBackAdapter<LoginReturn>(LoginReturn.class) {
                        @Override
                        protected void onError(int code, String msg, String requestId) {
                            super.onError(code, msg, requestId);
                            BeSdk.showCommonDialog(mActivity, code, msg);
                            BeSdk.getInstance().onAuthResult(5, "UserInfo is Empty caused by " + msg, new SDKUser(), true);
                        }

                        @Override
                        protected void onErrorJavaBean(LoginReturn gSessionObj) {
                        }

                        @Override
                        public void onErrorData(int code, String msg, String url, String parameters) {
                            super.onErrorData(code, msg, url, parameters);
                            LogReportUtils.getDefault().onErrReport(code, 1, "login: " + msg, url, parameters);
                        }

                        @Override
                        protected void onNext(LoginReturn gSessionObj) {
                            BaseInfo.gSessionObj = gSessionObj;
                            LogReportUtils.getDefault().onEventReport(gSessionObj);
                            LoginControl.getInstance().startFloatViewService(mActivity, gSessionObj,
                                    gSessionObj.getInfo().getP(), true, "1",true);
                            LogReportUtils.getDefault().onRegisterSuccReport(mActivity, gSessionObj.getInfo().getUname());
                        }
                    });
        } else {
            ToastUtils.toastShow(mActivity, "请先获取验证码");

        }
    }

    /**
     * 获取验证码
     */
    private void getVerificationCode() {
        HttpUtils.getInstance().postBASE_URL()
                .addDo("get_login_phone_code")
                .addParams("phone", mET_PhoneNumInput.getText().toString())
                .isShowprogressDia(mActivity, true, "验证码发送中")
                .build()
                .execute(new CallBackAdapter<GetVerificationCodeResult>(GetVerificationCodeResult.class) {
                    @Override
                    protected void onNext(GetVerificationCodeResult getVerificationCodeResult) {
                        LoginByPhoneNunView.this.mGetVerificationCodeResult = getVerificationCodeResult;
                        mBtn_GetVerificationCode.startTimer();
                        ToastUtils.toastShow(mActivity, getVerificationCodeResult.getMsg());
                    }
                });
    }

    private void initView() {
        mET_PhoneNumInput = mView.findViewById(RUtils.addRInfo("id", "buer_phonenum_input"));
        mET_VerificationCodeInput = mView.findViewById(RUtils.addRInfo("id", "buer_verificationcode_input"));
        mBtn_GetVerificationCode = mView.findViewById(RUtils.addRInfo("id", "buer_btn_getverificationcode"));
        mBtn_LoginByPhoneNum = mView.findViewById(RUtils.addRInfo("id", "buer_btn_login_phonenum"));
        buer_tv_accept_agreement = mView.findViewById(RUtils.addRInfo("id", "buer_tv_accept_agreement"));

        mBtn_GetVerificationCode.setOnClickListener(this);
        mBtn_LoginByPhoneNum.setOnClickListener(this);

        // A zero id means the resource is absent, so the local URL stays null.
        final int res = RUtils.addRInfo(mActivity, "string", "local_accept_agreement_url");
        if (res != 0){
            buer_tv_local_accept_agreement_url = mActivity.getString(res);
        }

        if (buer_tv_accept_agreement != null) {
            buer_tv_accept_agreement.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
            buer_tv_accept_agreement.getPaint().setAntiAlias(true);//抗锯齿
            buer_tv_accept_agreement.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Priority at click time: the local resource URL wins over the server URL,
                    // which wins over the default. The winner is kept in the field, so later
                    // clicks reuse it when neither source is set.
                    if (!TextUtils.isEmpty(BaseInfo.argeement_url)) {
                        buer_tv_accept_agreement_url = BaseInfo.argeement_url;
                    }
                    if (!TextUtils.isEmpty(buer_tv_local_accept_agreement_url)){
                        buer_tv_accept_agreement_url = buer_tv_local_accept_agreement_url;
                    }
                    getContext().startActivity(new Intent(getContext(), CommonWebActivity.class).putExtra("url", buer_tv_accept_agreement_url));
                }
            });
        }

        buer_cb_accept_agreement = mView.findViewById(RUtils.addRInfo("id", "buer_cb_accept_agreement"));
        if (buer_cb_accept_agreement != null) {
            // Starts unticked each time the view is built, so the user must tick it before logging
            // in from a new view.
            buer_cb_accept_agreement.setChecked(false);
        }
    }

    @Override
    public void onClick(View v) {
        // Network access is checked before any button is handled, so both actions are blocked
        // while offline.
        if (!CommonUtils.isNetWorkAvailable(mActivity)) {
            ToastUtils.toastShow(mActivity, "网络异常,请检查连接状态或稍后再试");
            return;
        }
        // An empty phone field, or for login an empty code field, makes the click do nothing and
        // shows no message.
        if (v == mBtn_GetVerificationCode && !TextUtils.isEmpty(mET_PhoneNumInput.getText())) {
            LogReportUtils.getDefault().onReportInterval("80");
            getVerificationCode();
        } else if (v == mBtn_LoginByPhoneNum && !TextUtils.isEmpty(mET_PhoneNumInput.getText()) && !TextUtils.isEmpty(mET_VerificationCodeInput.getText())){
            // Layouts without the checkbox skip the agreement requirement.
            if (buer_cb_accept_agreement != null) {
                if (buer_cb_accept_agreement.isChecked()) {
                    doPhoneLogin();
                } else {
                    ToastUtils.toastShow(getContext(), "请先阅读并同意用户及隐私协议");
                }
            } else {
                doPhoneLogin();
            }
        }
    }
}
