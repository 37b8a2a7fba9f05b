/*
 * Phone-number login panel shown inside a login dialog: the user requests an SMS code, then
 * submits it to log in. getVerificationCode posts the phone number and keeps the returned result
 * in mResult. doPhoneLogin will not run until that result exists, and then sends its session id
 * together with the typed code. On success the session is stored in BaseInfo.gSessionObj,
 * reported, and the owning dialog is dismissed. onClick routes both buttons and both back views,
 * so a code must be requested before login can proceed.
 */
package com.obmenia.sdk.login;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.obmenia.logreport.LogReportUtils;
import com.obmenia.sdk.dialog.LoginMobileBaseDialog;
import com.obmenia.sdk.model.GetVerificationCodeResult;
import com.obmenia.sdk.model.LoginReturn;
import com.obmenia.sdk.net.http.CallBackAdapter;
import com.obmenia.sdk.net.status.BaseInfo;
import com.obmenia.sdk.utils.HttpUtils;
import com.obmenia.sdk.utils.RUtils;
import com.obmenia.sdk.utils.SPUtils;
import com.obmenia.sdk.utils.ToastUtils;
import com.obmenia.sdk.widget.CountDownTimerButton;

/**
 * 手机登陆界面
 */
public class LoginByPhoneNunView_tencent extends FrameLayout implements View.OnClickListener {
    /**
     * Owning dialog, dismissed on successful login or on going back. It is set only by the dialog
     * constructor, so click handling relies on that constructor.
     */
    private LoginMobileBaseDialog mLoginDialog;
    private EditText mET_PhoneNumInput;
    private EditText mET_VerificationCodeInput;
    private CountDownTimerButton mBtn_GetVerificationCode;
    private Button mBtn_LoginByPhoneNum;
    private Activity mActivity;
    private View mView;

    /**
     * Result of the last successful code request. It stays null until one succeeds, and
     * doPhoneLogin uses that as its gate. A later request overwrites it, so login always sends the
     * newest session id.
     */
    private GetVerificationCodeResult mResult;

    /**
     * Inflates the layout without attaching it to this frame and does not call initView, so mView
     * is not a child and the widget fields stay null.
     */
    public LoginByPhoneNunView_tencent(Context context, AttributeSet attrs) {
        super(context, attrs);
        mView = inflate(context, RUtils.addRInfo("layout", "buer_login_phonenum_tencent"), null);
    }

    public LoginByPhoneNunView_tencent(Context context, LoginMobileBaseDialog dialog) {
        super(context);
        mLoginDialog = dialog;
        mActivity = (Activity) context;
        // With this as root, the inflated layout is attached to the frame and inflate returns
        // this, so mView and this find the same child ids in initView.
        mView = inflate(context, RUtils.addRInfo("layout", "buer_login_phonenum_tencent"), this);
        initView();
    }

    /**
     * Sends the session id held in mResult, not the phone number, so editing the phone field after
     * the code request does not change what is submitted.
     */
    private void doPhoneLogin() {
        if (mResult != null) {
            HttpUtils.getInstance()
                    .postBASE_URL()
                    .addDo("check_login_phone_code")
                    .addParams("phpsessid", mResult.getSessionId())
                    .addParams("code", mET_VerificationCodeInput.getText().toString())
                    .isShowprogressDia(mActivity, true, "登录中...")
                    .build()
                    .execute(new CallBackAdapter<LoginReturn>(LoginReturn.class) {
                        @Override
                        protected void onNext(LoginReturn gSessionObj) {
                            // The session is stored in the shared BaseInfo field before the dialog
                            // is dismissed and the login is reported.
                            BaseInfo.gSessionObj = gSessionObj;
                            mLoginDialog.dismissAllowingStateLoss();
                            LogReportUtils.getDefault().onLoginReport(gSessionObj);
                        }

                        @Override
                        public void onErrorData(int code, String msg, String url, String parameters) {
                            // Calls super first to keep the adapter's default error handling, then
                            // reports the failure with its code, URL and parameters.
                            super.onErrorData(code, msg, url, parameters);
                            LogReportUtils.getDefault().onErrReport(code, 1, msg, url, parameters);
                        }
                    });
        } else {
            ToastUtils.toastShow(mActivity, "请先获取验证码");
        }
    }

    /**
     * Sends whatever the phone field holds, including empty text. No format or emptiness check
     * happens in this class.
     */
    private void getVerificationCode() {
        HttpUtils.getInstance()
                .postBASE_URL()
                .addDo("get_login_phone_code")
                .addParams("phone", mET_PhoneNumInput.getText().toString())
                .isShowprogressDia(mActivity, true, "验证码发送中")
                .build()
                .execute(new CallBackAdapter<GetVerificationCodeResult>
                        (GetVerificationCodeResult.class) {

                    @Override
                    protected void onNext(GetVerificationCodeResult result) {
                        // The countdown starts only in onNext, so a failed request leaves the
                        // button free for another try.
                        mBtn_GetVerificationCode.startTimer();
                        mResult = result;
                        ToastUtils.toastShow(mActivity, "发送验证码成功");
                    }
                });

    }

    private TextView buer_tv_sdkversion;

    private ImageView buer_img_backtologintype;
    private TextView buer_tv_backtologintype;

    private void initView() {
        // Looked up on this rather than mView. The two are the same object after inflation with
        // root this, so both lookups search the same tree.
        buer_img_backtologintype = findViewById(RUtils.addRInfo("id", "buer_img_backtologintype"));
        buer_tv_backtologintype = mView.findViewById(RUtils.addRInfo("id", "buer_tv_backtologintype"));

        buer_tv_sdkversion = mView.findViewById(RUtils.addRInfo("id", "buer_tv_sdkversion"));
        buer_tv_sdkversion.setText("v2.0.5");
        mET_PhoneNumInput = mView.findViewById(RUtils.addRInfo("id", "buer_phonenum_input"));
        mET_VerificationCodeInput = mView.findViewById(RUtils.addRInfo("id",
                "buer_verificationcode_input"));
        mBtn_GetVerificationCode = mView.findViewById(
                RUtils.addRInfo("id", "buer_btn_getverificationcode"));
        mBtn_LoginByPhoneNum = mView.findViewById(RUtils.addRInfo("id",
                "buer_btn_login_phonenum"));
        // Both buttons and both back views share this listener, and onClick tells them apart by
        // reference.
        mBtn_GetVerificationCode.setOnClickListener(this);
        mBtn_LoginByPhoneNum.setOnClickListener(this);

        buer_tv_backtologintype.setOnClickListener(this);
        buer_img_backtologintype.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == mBtn_GetVerificationCode) {
            // 获取验证码
            getVerificationCode();
        } else if (v == mBtn_LoginByPhoneNum) {
            // 手机登录
            doPhoneLogin();
        } else if (buer_tv_backtologintype == v || buer_img_backtologintype == v) {
            // Going back closes the dialog and stores false under isautologin in preferences.
            mLoginDialog.dismissAllowingStateLoss();
            SPUtils.put(mActivity,"isautologin",false);
        }
    }
}
