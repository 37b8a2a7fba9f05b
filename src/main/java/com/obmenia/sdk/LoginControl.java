/*
 * Routes users into the SDK's account login. A session comes from one of four places: a silent
 * re-login with saved credentials, a phone or one-tap login dialog, a quick-register or
 * account-select dialog, or a third-party QQ/WeChat login. Every password login that succeeds
 * stores its result in BaseInfo.gSessionObj and then goes through startFloatViewService. That
 * method tells BeSdk about the login, saves the account, shows the float view and a welcome toast,
 * checks whether the account has asked to be cancelled, and requests permissions. All network
 * calls are asynchronous, so the follow-up work runs in the CallBackAdapter callbacks.
 */
package com.obmenia.sdk;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.obmenia.BeSdk;
import com.obmenia.OauthResp;
import com.obmenia.SDKParams;
import com.obmenia.connect.ConnectSDK;
import com.obmenia.sdk.dialog.BaseDialogFragment;
import com.obmenia.sdk.dialog.CommonDialog;
import com.obmenia.sdk.dialog.RegisterQuickDialog;
import com.obmenia.sdk.dialog.callback.SwiAccountCallBack;
import com.obmenia.sdk.floatView.FloatView;
import com.obmenia.sdk.log.Log;
import com.obmenia.sdk.model.CheckDestroyAccountBean;
import com.obmenia.sdk.model.LoginReturn;
import com.obmenia.sdk.model.SDKUser;
import com.obmenia.sdk.model.ThirdLogin;
import com.obmenia.sdk.net.http.CallBackAdapter;
import com.obmenia.sdk.net.status.BaseInfo;
import com.obmenia.sdk.net.utilss.MD5;
import com.obmenia.sdk.onelogin.OneLogin;
import com.obmenia.sdk.popwindows.SwiAccountLoadingPop;
import com.obmenia.sdk.utils.CommonUtils;
import com.obmenia.sdk.utils.HttpUtils;
import com.obmenia.sdk.utils.LoginInfoUtils;
import com.obmenia.sdk.utils.RUtils;
import com.obmenia.sdk.utils.SPUtils;
import com.obmenia.sdk.utils.ToastUtils;
import com.obmenia.sdk.widget.LoadingDialog;
import com.welrinex.permission.NbxPermissionUtils;
import com.welrinex.permission.NbxStyle;

public class LoginControl {
    /**
     * Shared instance, created lazily on the first getInstance call and reused by the callbacks
     * below.
     */
    private static LoginControl mLoginControl = null;
    /**
     * These three values are read from CommonUtils each time startFloatViewService runs, so each
     * successful login replaces the previous ones.
     */
    private String mAgentId;
    private String mSiteId;
    private String mDeviceId;

    private LoginControl() {
    }

    public static LoginControl getInstance() {
        if (mLoginControl == null) {
            mLoginControl = new LoginControl();
        }
        return mLoginControl;
    }

    /**
     * Silent re-login with the account and password read through RUtils. The pop-up lets the user
     * switch accounts before its timeout; when it times out, the stored credentials are posted to
     * the "login" action. With no network, only a toast is shown and no pop-up appears.
     */
    private void initAutoLogin(final Activity activity, final String channelId) {
        if (!CommonUtils.isNetWorkAvailable(activity)) {
            ToastUtils.toastShow(activity, "网络异常,请检查连接状态或稍后再试");
            return;
        }
        SwiAccountLoadingPop swiAccountLoadingPop = new SwiAccountLoadingPop(activity);
        swiAccountLoadingPop.setswiAccountCallBack(new SwiAccountCallBack() {
            @Override
            public void swiAccount() {
                // Switching accounts turns off the auto-login flag first. Because of that, the
                // login call below takes the dialog branch rather than starting this pop-up again.
                FloatView.getInstance().onDestroyFloatView();
                SPUtils.put(activity, "isautologin", false);
                // When the buer_ISTENCENT metadata flag is true, no login UI is opened here at
                // all.
                if (!CommonUtils.getBooleanFromMateData(activity, "buer_ISTENCENT")) {
                    login(activity,channelId);
                }
            }

            @Override
            public void timeOutLogin() {
                final String account = RUtils.getStringKeyForValue(activity, "buer_account");
                final String psd = RUtils.getStringKeyForValue(activity, "buer_password");
                int type = 1;
                // The password length decides the type parameter: a 32-character value is sent as
                // type 2, and any other length as type 1.
                if (psd.length() == 32) {
                    type = 2;
                }
                HttpUtils.getInstance().postBASE_URL()
                        .addDo("login")
                        .addParams("uname", account)
                        .addParams("pwd", psd)
                        .addParams("type", "" + type)
                        .build()
                        .execute(new CallBackAdapter<LoginReturn>(LoginReturn.class) {

                            @Override
                            protected void onErrorJavaBean(LoginReturn target) {

                            }

                            @Override
                            protected void onError(int code, String msg, String requestId) {
                                super.onError(code, msg, requestId);
                                // A failure shows the server message in a dialog and reports code
                                // 5 with an empty SDKUser to BeSdk.
                                BeSdk.showCommonDialog(activity, code, msg);
                                BeSdk.getInstance().onAuthResult(5, "UserInfo is Empty caused by " + msg, new SDKUser(), true);
                            }

                            @Override
                            protected void onNext(LoginReturn results) {
                                // A response without info counts as a failed login. Only a
                                // response with info becomes the session, and it is finished as an
                                // auto-login with password saving on.
                                if (results.getInfo() != null) {
                                    BaseInfo.gSessionObj = results;
                                    LoginControl.getInstance().startFloatViewService(activity, results, psd, true, channelId, true);
                                } else {
                                    ToastUtils.toastShow(activity, "登录失败,请稍后再试");

                                }
                            }
                        });
            }


        });
        // Touches outside the pop-up are ignored, so the user can leave it only through its two
        // callbacks.
        swiAccountLoadingPop.setOutsideTouchable(false);
        swiAccountLoadingPop.showPop();
    }

    /**
     * 第三登录
     *
     * @param activity
     */
    public void ThirdLogin(Context activity, OauthResp oauthResp) {

        // The login type sent to the server comes only from oauthResp.getLoginType(): 258 maps to
        // "qq" and every other value maps to "wechat".
        final String openId = oauthResp.getOpenId();
        //根据LoginMethod判断接口 传QQ/wechat
        String loginType;
        if (oauthResp.getLoginType() == 258){
            loginType = "qq";
        }else {
            loginType = "wechat";
        }

        // 加密方式:一次性md5值,连接值再次md5,
         String loginSign = MD5.getMD5String(MD5.getMD5String(openId + loginType) + "LOGIN_SIGN_SALT_PLACEHOLDER");

        // The signature is a double MD5 hash. For example, openId "abc" with type 258 is hashed as
        // "abcqq", then the salt string is appended to that digest and the whole is hashed again.
        // The result is then posted with openId and loginType, and the returned ThirdLogin becomes
        // the session and goes straight to BeSdk.loginResult.
        HttpUtils.getInstance()
                .postTHIRD_LOGIN_URL()
                .addParams("openId", openId)
                .addParams("loginType", loginType)
                .addParams("loginSign", loginSign)
                .build()
                .execute(new CallBackAdapter<ThirdLogin>(ThirdLogin.class) {
                    @Override
                    protected void onNext(ThirdLogin results) {
                        BaseInfo.gSessionObj = results;
                        BeSdk.getInstance().loginResult(results);
                    }
                });
    }

    /**
     * 检查账号是否已申请注销,是则弹框提示
     * @param activity
     */
    public void destroyAccount(Activity activity) {

        // 获取 uid
        String uid = BaseInfo.gChannelId.equals("1") ? BaseInfo.gSessionObj.getInfo().getUid() : BeSdk.getInstance().getUser().getUserID();

        // On channel "1" the uid is read from BaseInfo.gSessionObj, so that session must already
        // be set. On other channels it comes from BeSdk's current user. The server reply decides
        // whether a notice is shown.
        HttpUtils.getInstance()
                .postBASE_URL()
                .addDo("checkAccount")
                .addParams("uid", uid)
                .build()
                .execute(new CallBackAdapter<CheckDestroyAccountBean>(CheckDestroyAccountBean.class) {
                    @Override
                    protected void onNext(CheckDestroyAccountBean accountBean) {
                        // A notice dialog appears only when cancel_reset_login is 1, and its text
                        // comes from the server. The single button only dismisses it, and any
                        // exception thrown while dismissing is swallowed.
                        if (accountBean.getCancel_reset_login() == 1) {
                            // 弹框提示
                            final CommonDialog commonDialog = CommonDialog.getInstance();
                            commonDialog.setTitle("温馨提示").setContent(accountBean.getCancel_reset_msg());
                            commonDialog.setShowOneBtn(true);
                            commonDialog.setLeftText("确认");
                            commonDialog.setLeftClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try {
                                        commonDialog.dismiss();
                                    } catch (Exception e) {
                                    }
                                }
                            });
                            commonDialog.show(activity.getFragmentManager(), "onAuthResult");

                        }
                    }

                });
    }


    /**
     * Entry point for the login UI. Any float view is removed first. If the account or password is
     * empty, the phone or one-tap dialog opens. Auto-login is used only when both are present and
     * the "isautologin" preference is true, which defaults to false. A null or finishing activity
     * only writes a log line.
     */
    public void login(Activity activity, String channelId) {
        FloatView.getInstance().onDestroyFloatView();
        if (activity != null && !activity.isFinishing()) {
            if (TextUtils.isEmpty(RUtils.getStringKeyForValue(activity, "buer_account")) ||
                    TextUtils.isEmpty(RUtils.getStringKeyForValue(activity, "buer_password"))) {
                Log.i("手动登录");
                showPhoneLginDialog(activity);
            } else {
                boolean isAutoLogin = (boolean) SPUtils.get(activity, "isautologin", false);
                if (isAutoLogin) {
                    Log.i("自动登录");
                    initAutoLogin(activity, channelId);
                } else {
                    showPhoneLginDialog(activity);
                }
            }

        } else {
            Log.i("activity is null or isFinishing");
        }
    }

    /**
     * When the BUER_ONELOGIN_APPID metadata is set, a cancelable loading dialog is shown and
     * one-tap login starts. Without it, the phone-code dialog is used.
     */
    public void showPhoneLginDialog(Activity activity) {
        final String oneloginId = CommonUtils.getStringFromMateData(activity, "BUER_ONELOGIN_APPID");
        if (!TextUtils.isEmpty(oneloginId)) {
            Log.e("一键登录");
            LoadingDialog.showDialogForLoading(activity, "加载中", true);
            OneLogin.getInstance().startOneLogin(activity);
        } else {
            Log.e("手机短信登录");
            final FragmentManager fm = activity.getFragmentManager();
            // Looking up the tag first stops a second copy from being added while one is already
            // attached. The dialog class is loaded by name through reflection, so a missing class
            // or a failed cast ends in the catch and is only logged.
            BaseDialogFragment mLoginPhoneDialog = (BaseDialogFragment) fm.findFragmentByTag("loginByPhoneCodeDialog");
            if (mLoginPhoneDialog == null) {
                try {
                    mLoginPhoneDialog = (BaseDialogFragment) Class.forName("com.obmenia.sdk.login.dialog.LoginByPhoneCodeDialog").newInstance();
                    if (mLoginPhoneDialog != null && !mLoginPhoneDialog.isAdded() && !mLoginPhoneDialog.isVisible() && !mLoginPhoneDialog.isRemoving()) {
                        // commitAllowingStateLoss lets the add go through even after the activity
                        // has saved its state, where a plain commit would throw.
                        fm.beginTransaction().add(mLoginPhoneDialog, "loginByPhoneCodeDialog").commitAllowingStateLoss();
                    }
                } catch (Exception e) {
                    Log.e("ignored : " + e);
                }
            }
        }

    }

    /**
     * 手机短信登录
     *
     * @param activity
     */
    public void showPhoneLoginByCode(Activity activity) {
            // Opens the phone-code dialog directly, skipping the one-tap check. It uses the same
            // tag as showPhoneLginDialog, so if either method has already added the dialog, the
            // other adds nothing.
            Log.e("手机短信登录");
            final FragmentManager fm = activity.getFragmentManager();
        BaseDialogFragment mLoginPhoneDialog = (BaseDialogFragment) fm.findFragmentByTag("loginByPhoneCodeDialog");
        if (mLoginPhoneDialog == null) {
                try {
                    mLoginPhoneDialog = (BaseDialogFragment) Class.forName("com.obmenia.sdk.login.dialog.LoginByPhoneCodeDialog").newInstance();
                    if (mLoginPhoneDialog != null && !mLoginPhoneDialog.isAdded() && !mLoginPhoneDialog.isVisible() && !mLoginPhoneDialog.isRemoving()) {
                        fm.beginTransaction().add(mLoginPhoneDialog, "loginByPhoneCodeDialog").commitAllowingStateLoss();
                    }
                } catch (Exception e) {
                    Log.e( "ignored : " + e);
                }
            }
        }

    /**
     * Adds the quick-register dialog under the tag "registerQuickDialog", at most once. Any
     * exception from loading or creating it is silently dropped.
     */
    public void showRegFastDialog(Activity activity) {
        final FragmentManager fm = activity.getFragmentManager();
        BaseDialogFragment baseDialogFragment = (BaseDialogFragment) fm.findFragmentByTag("registerQuickDialog");
        if (baseDialogFragment == null) {
            try {
                baseDialogFragment = (BaseDialogFragment) Class.forName("com.obmenia.sdk.login.dialog.RegisterQuickDialog").newInstance();
                if (baseDialogFragment != null && !baseDialogFragment.isAdded() && !baseDialogFragment.isVisible() && !baseDialogFragment.isRemoving()) {
                    fm.beginTransaction().add(baseDialogFragment, "registerQuickDialog").commitAllowingStateLoss();
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Same add-once pattern as above. The account-select dialog is made non-cancelable before it
     * is added, so the user cannot close it by tapping outside or pressing back.
     */
    public void showSelectAccDialog(Activity activity) {
        final FragmentManager fm = activity.getFragmentManager();
        BaseDialogFragment baseDialogFragment = (BaseDialogFragment) fm.findFragmentByTag("selectAccDialog");
        if (baseDialogFragment == null) {
            try {
                baseDialogFragment = (BaseDialogFragment) Class.forName("com.obmenia.sdk.login.dialog.SelectAccDialog").newInstance();
                baseDialogFragment.setCancelable(false);
                if (baseDialogFragment != null && !baseDialogFragment.isAdded() && !baseDialogFragment.isVisible() && !baseDialogFragment.isRemoving()) {
                    fm.beginTransaction().add(baseDialogFragment, "selectAccDialog").commitAllowingStateLoss();
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * The context must be an Activity, because it is cast to Activity for the progress dialog and
     * again in the callbacks.
     */
    public void startAutoLogin(final Context context, final String uname, final String mPassWord, final boolean isInput, final String channelId, final String phpSessId) {
        try {
            int type = 1;
            if (mPassWord.length()==32){
                type=2;
            }

            // Posts the login with the PHP session id as well. A 32-character password again
            // selects type 2. Exceptions thrown while the request is being built are caught below
            // and printed.
            HttpUtils.getInstance()
                    .postBASE_URL()
                    .addDo("login")
                    .addParams("uname", uname)
                    .addParams("pwd", mPassWord)
                    .addParams("phpsessid", phpSessId)
                    .addParams("type", "" + type)
                    .isShowprogressDia((Activity) context, true, "登录中")
                    .build()
                    .execute(new CallBackAdapter<LoginReturn>(LoginReturn.class) {

                        @Override
                        protected void onErrorJavaBean(LoginReturn target) {

                        }

                        @Override
                        protected void onNext(LoginReturn results) {
                            // A successful response always replaces the session. The register
                            // dialog and the finishing steps run only when isInput is true;
                            // otherwise nothing else happens after the session is stored.
                            if (results.getInfo() != null) {
                                BaseInfo.gSessionObj = results;
                                if (isInput) {
                                    RegisterQuickDialog.startDialog((Activity) context, results.getInfo().getUname(), mPassWord);
                                    // Whether the password is saved follows the "savepsd"
                                    // preference, which defaults to true when it has never been
                                    // set.
                                    boolean savePsd = (boolean) SPUtils.get(context, "savepsd", true);
                                    LoginControl.getInstance().startFloatViewService((Activity) context, results, mPassWord, savePsd, channelId, false);
                                }
                            } else {
                                ToastUtils.toastShow(context, "登录失败,请稍后再试");
                            }
                        }

                        @Override
                        protected void onError(int code, String msg, String requestId) {
                            super.onError(code, msg, requestId);
                            // Same failure handling as the auto-login path: a server-message
                            // dialog, then code 5 with an empty SDKUser.
                            BeSdk.showCommonDialog((Activity) context, code, msg);
                            BeSdk.getInstance().onAuthResult(5, "UserInfo is Empty caused by " + msg, new SDKUser(), true);
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }




    /**
     * Common success path for password logins. loginReturn.getInfo() must not be null, and every
     * caller checks this before calling. The loading dialog and any dialog tagged "logindialog"
     * are closed before the float view and the toast appear.
     */
    public void startFloatViewService(Activity activity, LoginReturn loginReturn, String psw, boolean isSavePs, String channelId, boolean isAutoLogin) {
        // 登录成功后，通知 BeSdk 登录成功
        BeSdk.getInstance().loginResult(loginReturn);

        this.mAgentId = CommonUtils.getAgentId(activity);
        this.mSiteId = CommonUtils.getSiteId(activity);
        this.mDeviceId = CommonUtils.getDeviceParams(activity);
        LoadingDialog.cancelDialogForLoading();
        BaseDialogFragment mLogindialog = (BaseDialogFragment) activity.getFragmentManager().findFragmentByTag("logindialog");
        if (mLogindialog != null) {
            mLogindialog.dismissAllowingStateLoss();
        }

        // 写入账号信息(仅官方渠道)

        if (!TextUtils.isEmpty(loginReturn.getInfo().getUname()) && !TextUtils.isEmpty(psw)) {
            Log.e("no write ac");
            // The account and password are written to storage only when ConnectSDK reports the
            // official channel and neither value is empty. isSavePs is passed along to decide
            // whether the password is kept.
            if (ConnectSDK.isOfficial()) {
                LoginInfoUtils.addLoginInfoToStorage(activity, loginReturn.getInfo().getUname(), psw, isSavePs);
            }
        }

        FloatView.getInstance().startFloatView(activity);
        // The welcome toast reuses the loading layout, looked up through RUtils. Its text is set
        // to a greeting with the user name, and the toast is pinned to the top of the screen.
        View view = LayoutInflater.from(activity).inflate(RUtils.addRInfo("layout", "buer_dialog_swiaccountloading"), null);
        ((TextView) view.findViewById(RUtils.addRInfo("id", "buer_tv_loading_text"))).setText("亲爱的" + loginReturn.getInfo().getUname() + ",欢迎回来");
        Toast toast = new Toast(activity);
        toast.setGravity(Gravity.TOP, 0, 0);
        toast.setView(view);
        toast.show();

        if (loginReturn.getInfo().getYs_wz_0001() != null) {
            Log.e("results.getYs_wz_0001().getLogin() : " + loginReturn.getInfo().getYs_wz_0001().getLogin());
            if (loginReturn.getInfo().getYs_wz_0001().getLogin() == 1 && isAutoLogin) {
            }
        }

        // 避免账号不能用,登录进来进行提醒
        destroyAccount(activity);
        // The account-cancellation check runs just before this, using the session set by the
        // caller. The permission request comes last.
        checkPermission(activity);
    }

    /**
     * The guideline flag becomes 1 when the SDK params include a non-empty
     * BUER_PROTOCOL_GUIDELINE. That value selects the single-dialog description style; otherwise
     * the no-description style is used.
     */
    private void checkPermission(Activity activity) {
        SDKParams sdkParams = BeSdk.getInstance().getSDKParams();
        int guideline = 0;
        if (sdkParams != null && !TextUtils.isEmpty(sdkParams.getString("BUER_PROTOCOL_GUIDELINE"))) {
            // 弹对话框
            guideline = 1;
        }
        NbxPermissionUtils permissionUtils = NbxPermissionUtils.getInstance();

        // Permission results are forwarded to BeApi, so the app's own result handling still
        // receives them.
        permissionUtils.addOnRequestPermissionsResultListener(new NbxPermissionUtils.OnRequestPermissionsResultListener() {
            @Override
            public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
                BeApi.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        });

        // The permissions to request are read from buer_permission.json. The second argument comes
        // from the BUER_REQUEST_PERMISSION metadata on the application and is true when that entry
        // is missing.
        permissionUtils.requestPermission(activity, "buer_permission.json",
                CommonUtils.getBooleanFromMateData(BeSdk.getInstance().getApplication(),"BUER_REQUEST_PERMISSION",true)
                , guideline == 0 ? NbxStyle.NoDesc: NbxStyle.SingleDialogDesc,
                new NbxPermissionUtils.RequestPermissionCallback() {
                    @Override
                    public void onRequestPermissionCallback() {

                    }
                });

    }

}
