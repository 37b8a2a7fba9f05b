/*
 * Dialog fragment for logging in with a phone number and SMS code. It also links to an agreement
 * page, another login dialog and the account-selection dialog. getVerificationCode posts the phone
 * number and keeps the result only as a marker that a code was sent, while doPhoneLogin posts the
 * typed code with the session id from BaseInfo.tempPhpsessid. onClick checks network availability
 * first, and before login it checks the agreement checkbox when the layout has one. Success
 * dismisses the dialog, stores the session, starts the float view service and sends event and
 * registration reports. A login error shows a common dialog and sends an auth result carrying an
 * empty SDKUser.
 */
package com.obmenia.sdk.login.dialog;

import android.app.FragmentManager;
import android.content.Intent;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.obmenia.BeSdk;
import com.obmenia.logreport.LogReportUtils;
import com.obmenia.sdk.LoginControl;
import com.obmenia.sdk.activity.CommonWebActivity;
import com.obmenia.sdk.dialog.BaseDialogFragment;
import com.obmenia.sdk.log.Log;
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

/**
 * 手机登陆界面
 */
public class LoginByPhoneCodeDialog extends BaseDialogFragment implements View.OnClickListener {

    private TextView buer_tv_login_other;

    private ImageView buer_img_goto_select_acc;
    private CheckBox buer_cb_accept_agreement;
    private TextView buer_tv_accept_agreement;
    /**
     * Default agreement page. At click time it is replaced by BaseInfo.argeement_url and then by
     * the local string resource, so the local resource wins when both are set.
     */
    private String buer_tv_accept_agreement_url = BaseService.COMMON_DOMAIN_IMAGE + "/html/xieyi.html";
    /**
     * Filled in initView from an optional string resource. It stays null when that resource id
     * resolves to 0.
     */
    private String buer_tv_local_accept_agreement_url = null;
    /**
     * doPhoneLogin only checks this for null. Its contents are not sent, because the session id
     * comes from BaseInfo.tempPhpsessid.
     */
    private GetVerificationCodeResult mGetVerificationCodeResult;

    private void doPhoneLogin() {
        if (mGetVerificationCodeResult != null) {
            // Interval mark "90" is reported before the login request, while "80" is reported
            // before the code request in onClick.
            LogReportUtils.getDefault().onReportInterval("90");

            HttpUtils.getInstance()
                    .postBASE_URL()
                    .addDo("check_login_phone_code")
                    .addParams("phpsessid", BaseInfo.tempPhpsessid)
                    .addParams("code", mET_VerificationCodeInput.getText().toString())
                    .isShowprogressDia(mContext, true, "登录中...")
                    .build()
                    .execute(new CallBackAdapter<LoginReturn>(LoginReturn.class) {
                        @Override
                        protected void onError(int code, String msg, String requestId) {
                            // After the adapter's own handling, the message is shown in the common
                            // dialog and auth result 5 is sent with an empty SDKUser and the error
                            // text.
                            super.onError(code, msg, requestId);
                            BeSdk.showCommonDialog(mContext, code, msg);
                            BeSdk.getInstance().onAuthResult(5, "UserInfo is Empty caused by " + msg, new SDKUser(), true);
                        }

                        @Override
                        protected void onErrorJavaBean(LoginReturn gSessionObj) {
                            // 接口报错
                        }

                        @Override
                        protected void onNext(LoginReturn gSessionObj) {
                            // Dismisses first, then stores the session and starts the float view
                            // service. The later calls use mContext, not the fragment, so they
                            // still work after dismissal.
                            LoginByPhoneCodeDialog.this.dismiss();
                            BaseInfo.gSessionObj = gSessionObj;

                            LogReportUtils.getDefault().onEventReport(gSessionObj); //事件上报
                            LoginControl.getInstance().startFloatViewService(mContext, gSessionObj, gSessionObj.getInfo().getP(), true, "1", true);
                            LogReportUtils.getDefault().onRegisterSuccReport(mContext, gSessionObj.getInfo().getUname());
                        }

                        @Override
                        public void onErrorData(int code, String msg, String url, String parameters) {
                            // Keeps the adapter's default handling, then reports the failure with
                            // a "login: " prefix on the message.
                            super.onErrorData(code, msg, url, parameters);
                            LogReportUtils.getDefault().onErrReport(code, 1, "login: " + msg, url, parameters);
                        }
                    });
        } else {
            ToastUtils.toastShow(mContext, "请先获取验证码");
        }
    }

    private void getVerificationCode() {
        HttpUtils.getInstance()
                .postBASE_URL()
                .addDo("get_login_phone_code")
                .addParams("phone", mET_PhoneNumInput.getText().toString())
                .isShowprogressDia(mContext, true, "验证码发送中")
                .build()
                .execute(new CallBackAdapter<GetVerificationCodeResult>
                        (GetVerificationCodeResult.class) {

                    @Override
                    protected void onNext(GetVerificationCodeResult result) {
                        mGetVerificationCodeResult = result;
                        mBtn_GetVerificationCode.startTimer();
                        // Concatenating with "" turns a null message into the text "null" instead
                        // of passing null to the toast.
                        ToastUtils.toastShow(mContext, result.getMsg() + "");
                    }
                });

    }


    @Override
    public String getLayoutId() {
        return "buer_login_phone_code";
    }

    private CountDownTimerButton mBtn_GetVerificationCode;
    private EditText mET_VerificationCodeInput;
    private EditText mET_PhoneNumInput;
    private Button mBtn_LoginByPhoneNum;

    @Override
    public void initView(View view) {
        // Back presses and outside touches do not close the dialog. It closes only through the
        // dismiss calls in this class or by its host.
        setCancelable(false);
        mET_PhoneNumInput = view.findViewById(RUtils.addRInfo("id", "buer_phonenum_input"));
        mET_VerificationCodeInput = view.findViewById(RUtils.addRInfo("id", "buer_verificationcode_input"));
        mBtn_GetVerificationCode = view.findViewById(RUtils.addRInfo("id", "buer_btn_getverificationcode"));
        mBtn_LoginByPhoneNum = view.findViewById(RUtils.addRInfo("id", "buer_btn_login_phonenum"));

        buer_tv_accept_agreement = view.findViewById(RUtils.addRInfo("id", "buer_tv_accept_agreement"));
        buer_tv_login_other = view.findViewById(RUtils.addRInfo("id", "buer_tv_login_other"));
        buer_img_goto_select_acc = view.findViewById(RUtils.addRInfo("id", "buer_img_goto_select_acc"));

        mBtn_GetVerificationCode.setOnClickListener(this);
        mBtn_LoginByPhoneNum.setOnClickListener(this);
        buer_tv_login_other.setOnClickListener(this);
        buer_img_goto_select_acc.setOnClickListener(this);

        // A result of 0 means the app defines no such string, so the local override stays null and
        // the remote or default URL is used.
        int localAgreementUrlId = RUtils.addRInfo(mContext, "string", "local_accept_agreement_url");
        buer_tv_local_accept_agreement_url = localAgreementUrlId != 0 ? mContext.getString(localAgreementUrlId) : null;

        // The agreement link and checkbox are optional in the layout. Each is null-checked, so
        // layouts without them still inflate and work.
        if (buer_tv_accept_agreement != null) {
            buer_tv_accept_agreement.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); // 下划线
            buer_tv_accept_agreement.getPaint().setAntiAlias(true);//抗锯齿
            buer_tv_accept_agreement.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!TextUtils.isEmpty(BaseInfo.argeement_url)) {
                        buer_tv_accept_agreement_url = BaseInfo.argeement_url;
                    }
                    if (!TextUtils.isEmpty(buer_tv_local_accept_agreement_url)) {
                        buer_tv_accept_agreement_url = buer_tv_local_accept_agreement_url;
                    }
                    mContext.startActivity(new Intent(mContext, CommonWebActivity.class).putExtra("url", buer_tv_accept_agreement_url));
                }
            });

        }
        this.buer_cb_accept_agreement = view.findViewById(RUtils.addRInfo("id", "buer_cb_accept_agreement"));
        if (buer_cb_accept_agreement != null) {
            // Starts unchecked on every initView, so the user must tick it again each time the
            // dialog is built.
            buer_cb_accept_agreement.setChecked(false);
        }
    }

    @Override
    public void onClick(View v) {
        // This check runs for every click, including the two navigation views, so without a
        // network even leaving this dialog is blocked.
        if (!CommonUtils.isNetWorkAvailable(mContext)) {
            ToastUtils.toastShow(mContext, "网络异常,请检查连接状态或稍后再试");
            return;
        }
        // If the phone field is empty, or the code field is empty for login, the click falls
        // through every branch with no message shown.
        if (v == mBtn_GetVerificationCode && !TextUtils.isEmpty(mET_PhoneNumInput.getText())) {
            // 获取验证码
            LogReportUtils.getDefault().onReportInterval("80");
            getVerificationCode();
        } else if (v == mBtn_LoginByPhoneNum && !TextUtils.isEmpty(mET_PhoneNumInput.getText()) && !TextUtils.isEmpty(mET_VerificationCodeInput.getText())) {
            // 手机登录
            if (buer_cb_accept_agreement != null) {
                // Login is sent only if the checkbox is ticked. When the layout has no checkbox,
                // the else branch logs in without any agreement check.
                if (buer_cb_accept_agreement.isChecked()) {
                    doPhoneLogin();
                } else {
                    ToastUtils.toastShow(mContext, "请先阅读并同意用户及隐私协议");
                }
            } else {
                doPhoneLogin();
            }
        } else if (buer_tv_login_other == v) {
            //其它登录
            otherLogin();
        } else if (buer_img_goto_select_acc == v) {
            //返回用户登录
            dismiss();
            // This dialog is dismissed first, then the select-account dialog is shown from the
            // same context.
            LoginControl.getInstance().showSelectAccDialog(mContext);
        }
    }

    private void otherLogin() {
        Log.e("其它登录方式");
        dismiss();
        // Dismisses before looking up the other dialog. If a fragment tagged "logindialog" already
        // exists, nothing is added, so no second copy is stacked.
        FragmentManager fm = mContext.getFragmentManager();
        BaseDialogFragment fragment = (BaseDialogFragment) fm.findFragmentByTag("logindialog");
        if (fragment == null) {
            try {
                // Created by class name through its no-argument constructor. A missing class, a
                // failed instantiation or a failed cast is caught and only logged, leaving no
                // login dialog on screen.
                fragment = (BaseDialogFragment) Class.forName("com.obmenia.sdk.dialog.LoginDialog").newInstance();
                if (fragment != null && !fragment.isAdded() && !fragment.isVisible() && !fragment.isRemoving()) {
                    // Added with commitAllowingStateLoss, so the transaction still goes through if
                    // the activity state has already been saved.
                    fm.beginTransaction().add(fragment, "logindialog").commitAllowingStateLoss();
                    Log.e("dialog添加成功  ");
                } else {
                    Log.e("dialog添加失败");
                }
            } catch (Exception e) {
                Log.e(e.getMessage());
            }
        }
    }


}
