/*
 * Drives the one-tap login flow on top of the helper from BeOneLoginManager. startOneLogin
 * registers a listener, then opens the authorization page at once if pre-fetching already
 * succeeded, or starts pre-fetching, whose success callback opens it. Failures fall back to
 * LoginControl's phone-code login. A received token is exchanged with the server in login. The
 * "logindialog" fragment shrinks to 70% while the authorization page is up and is restored on
 * back-style events, using dialogWidth and dialogHeight as its full size.
 */
package com.obmenia.sdk.onelogin;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.view.WindowManager;

import com.obmenia.BeSdk;
import com.obmenia.logreport.LogReportUtils;
import com.obmenia.sdk.LoginControl;
import com.obmenia.sdk.dialog.BaseDialogFragment;
import com.obmenia.sdk.log.Log;
import com.obmenia.sdk.model.LoginReturn;
import com.obmenia.sdk.model.SDKUser;
import com.obmenia.sdk.net.http.CallBackAdapter;
import com.obmenia.sdk.net.status.BaseInfo;
import com.obmenia.sdk.utils.HttpUtils;
import com.obmenia.sdk.widget.LoadingDialog;

public class OneLogin {
    private static OneLogin instance;

    /**
     * Zero until narrow first captures the dialog's full window size; both animations scale from
     * these stored values.
     */
    private int dialogWidth;
    private int dialogHeight;

    public static OneLogin getInstance() {
        if (instance == null) {
            instance = new OneLogin();
        }
        return instance;
    }

    private void dialogAnimation(final BaseDialogFragment baseDialogFragment, ValueAnimator valueAnimator) {
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // getAnimatedValue returns an Object, so it is converted through its string form;
                // e.g. 0.85 with a width of 1000 gives 850.
                Float animatedValue = Float.valueOf(animation.getAnimatedValue() + "");
                baseDialogFragment.getDialog().getWindow().setLayout((int) (dialogWidth * animatedValue), (int) (dialogHeight * animatedValue));
            }
        });
        valueAnimator.setTarget(baseDialogFragment);
        // A 10 ms duration makes the resize look almost instant.
        valueAnimator.setDuration(10);
        valueAnimator.start();
    }


    public void startOneLogin(final Activity activity) {

        Log.e("拉起一键登录");

        // A new listener is registered on every call, so callbacks always use the activity passed
        // in most recently.
        BeOneLoginManager.getInstance().getHelper().setAbstractTwOneLoginListener(new AbstractTwOneLoginListener() {
            @Override
            public void onPreGetTokenSuccess(String slogin, boolean isOpenOauth) {
                Log.e("预取号成功 = " + slogin + "" + " 是否需要拉起授权 = " + isOpenOauth);
                LoadingDialog.cancelDialogForLoading();
                // Same arguments as the direct path below: agreement link, checkbox shown, OAuth
                // page requested.
                BeOneLoginManager.getInstance().getHelper().requestToken(
                        activity,//当前Activity
                        BaseInfo.argeement_url, // 需要跳转的协议链接
                        true, // 是否使用CheckBox
                        true //是否需要拉起OAuth验证
                );
            }

            @Override
            public void onPreGetTokenFail(int errorCode, String errorMessage) {
                //预取号失败，转手机验证码登录
                Log.e("预取号失败：" + errorMessage + ",errorMessage:" + errorMessage);
                LoadingDialog.cancelDialogForLoading();

                // If pre-fetching fails, the user is sent straight to phone verification-code
                // login.
                LoginControl.getInstance().showPhoneLoginByCode(activity);
            }

            @Override
            public void onAuthActivityCreate() {
                // Looks the login dialog up by its "logindialog" tag through the framework
                // FragmentManager; if it is missing, nothing is resized.
                BaseDialogFragment baseDialogFragment = (BaseDialogFragment) activity.getFragmentManager().findFragmentByTag("logindialog");
                if (baseDialogFragment != null) {
                    narrow(baseDialogFragment);
                }
            }

            @Override
            public void onRequestTokenSuccess(String token, String authcode, String processId) {
                Log.e("processId: " + processId);


                // The second callback value is passed on as authcode.
                login(activity, processId, token, authcode);

            }

            @Override
            public void onRequestTokenFail(int errorCode, String errorMessage) {
                super.onRequestTokenFail(errorCode, errorMessage);
            }

            @Override
            public void onOperationEvent(int event) {
                Log.e("onOperationEvent: event: " + event);
                // Account login, register and back only restore the dialog size; the
                // verification-code event also opens phone login; close and the other events are
                // only logged.
                if (event == EVENT_ACCOUNT_LOGIN) {
                    reset(activity);
                } else if (event == EVENT_REGISTER) {
                    reset(activity);
                } else if (event == EVENT_ORDER_PHONE) {
                    reset(activity);
                    LoginControl.getInstance().showPhoneLoginByCode(activity);

                } else if (event == EVENT_BACK) {
                    reset(activity);
                }
            }
        });


        // The fallback helper always returns false here, so preGetToken is called.
        if (BeOneLoginManager.getInstance().getHelper().isPreGetTokenSuccess()) {

            Log.e("预取号成功，拉起授权页");
            BeOneLoginManager.getInstance().getHelper().requestToken(
                    activity,
                    BaseInfo.argeement_url,
                    true,
                    true
            );
        } else {

            Log.e("预取号失败，重新预取号");
            BeOneLoginManager.getInstance().getHelper().preGetToken();
        }
    }

    private void login(final Activity activity, String processId, String token, String authcode) {
        // Posts the "once_login" action with process_id, authcode and token, showing a "logging
        // in" progress dialog.
        HttpUtils.getInstance().postBASE_URL()
                .addDo("once_login")
                .addParams("process_id", processId)
                .addParams("authcode", authcode)
                .addParams("token", token)
                .isShowprogressDia(activity, true, "登录中...")
                .build().execute(new CallBackAdapter<LoginReturn>(com.obmenia.sdk.model.LoginReturn.class) {
            @Override
            protected void onNext(LoginReturn sessionObj) {

                // The session is stored globally before the reporting and float-view steps that
                // follow.
                BaseInfo.gSessionObj = sessionObj;
                LogReportUtils.getDefault().onEventReport(sessionObj);

                LoginControl.getInstance().startFloatViewService(activity,sessionObj,sessionObj.getInfo().getP(),true,"1",true);

                LogReportUtils.getDefault().onRegisterSuccReport(activity,sessionObj.getInfo().getUname());
            }

            @Override
            protected void onErrorJavaBean(LoginReturn errorBodyBean) {
            }

            @Override
            protected void onError(int code, String msg, String requestId) {
                super.onError(code, msg, requestId);
                BeSdk.showCommonDialog(activity, code, msg);
                // Reports code 5 with an empty SDKUser to the SDK's auth result after showing the
                // error dialog.
                BeSdk.getInstance().onAuthResult(5, "UserInfo is Empty caused by "+msg, new SDKUser(), true);
            }

            @Override
            public void onErrorData(int code, String msg, String url, String parameters) {
                super.onErrorData(code, msg, url, parameters);

                // Data-level failures are only reported with the url and parameters; the user sees
                // no dialog here.
                LogReportUtils.getDefault().onErrReport(code, 1, "login: " + msg, url, parameters);
            }
        });
    }

    /**
     * 缩小 Fragment
     */
    private void narrow(BaseDialogFragment baseDialogFragment) {
        WindowManager.LayoutParams attributes = baseDialogFragment.getDialog().getWindow().getAttributes();
        // Captured only the first time, so shrinking again while already at 70% cannot record the
        // reduced size as the full size.
        if (dialogWidth == 0 || dialogHeight == 0) {
            dialogWidth = attributes.width;
            dialogHeight = attributes.height;
        }
        // Scales from 1.0 to 0.7 of the stored size.
        dialogAnimation(baseDialogFragment, ValueAnimator.ofFloat(1.0f, 0.7f));
    }

    private void reset(final Activity activity) {
        final BaseDialogFragment baseDialogFragment = (BaseDialogFragment) activity.getFragmentManager().findFragmentByTag("logindialog");
        if (baseDialogFragment != null) {
            // Reverses narrow, scaling from 0.7 back to 1.0 of the stored size.
            dialogAnimation(baseDialogFragment, ValueAnimator.ofFloat(0.7f, 1.0f));
        }
    }

}
