/*
 * Connects a game to the SDK as a single facade. It forwards Activity lifecycle events, runs
 * login, logout, exit and payment, and sends role data and device reports to the server. Results
 * come back through mSDKListener, which keeps session flags and stored preferences up to date
 * before it calls the game's SDKCallBack. initSDK must run first, because it registers that
 * listener and stores the callback. Most flows branch on isOfficial() and on mLoginPlatformFlag:
 * they either use the SDK's own login, pay and exit, or hand the work to UserPlugin.
 */
package com.obmenia.connect;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.obmenia.BeSdk;
import com.obmenia.OAIDObserver;
import com.obmenia.OauthResp;
import com.obmenia.PayParams;
import com.obmenia.SDKCallBack;
import com.obmenia.SDKListener;
import com.obmenia.SDKParams;
import com.obmenia.UserExtraData;
import com.obmenia.demo.eventbus.PayResultEvent;
import com.obmenia.logreport.LogReportUtils;
import com.obmenia.plugin.UserPlugin;
import com.obmenia.sdk.BeApi;
import com.obmenia.sdk.ControlCenter;
import com.obmenia.sdk.LoginControl;
import com.obmenia.sdk.dialog.AuthenticationNoticeDialog;
import com.obmenia.sdk.dialog.CommonDialog;
import com.obmenia.sdk.dialog.ExitDialog;
import com.obmenia.sdk.dialog.GiftBagDialog;
import com.obmenia.sdk.dialog.NoticeBeforeLoginDialog;
import com.obmenia.sdk.floatView.FloatView;
import com.obmenia.sdk.log.Log;
import com.obmenia.sdk.model.BaseData;
import com.obmenia.sdk.model.CheckDestroyAccountBean;
import com.obmenia.sdk.model.ExtensionBean;
import com.obmenia.sdk.model.GetVerificationCodeResult;
import com.obmenia.sdk.model.LoginType;
import com.obmenia.sdk.model.NewsResult;
import com.obmenia.sdk.model.PayOrderResult;
import com.obmenia.sdk.model.ReportResult;
import com.obmenia.sdk.model.SDKUser;
import com.obmenia.sdk.net.http.CallBackAdapter;
import com.obmenia.sdk.net.http.Callback;
import com.obmenia.sdk.net.http.PostFormBuilder;
import com.obmenia.sdk.net.service.BaseService;
import com.obmenia.sdk.net.status.BaseInfo;
import com.obmenia.sdk.net.utilss.MD5;
import com.obmenia.sdk.permission.ProtocolDialog;
import com.obmenia.sdk.permission.ProtocolGuideline;
import com.obmenia.sdk.service.BeWorker;
import com.obmenia.sdk.utils.CommonUtils;
import com.obmenia.sdk.utils.Constants;
import com.obmenia.sdk.utils.HttpUtils;
import com.obmenia.sdk.utils.IsFastClickUtils;
import com.obmenia.sdk.utils.RSAUtils;
import com.obmenia.sdk.utils.SPUtils;
import com.obmenia.sdk.utils.ToastUtils;
import com.obmenia.sdk.utils.oauth.OauthCheckUtil;
import com.obmenia.sdk.versionupdates.VersionUpdateManager;
import com.obmenia.sdk.widget.LoadingDialog;
import com.u2020.sdk.env.Tattoo;
import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the latest Activity, the game callback, the last pay order and the login-platform choice,
 * so later calls such as sdkExit and sdkLogout depend on what init and login recorded earlier.
 */
public class ConnectSDK {
    /**
     * Created lazily by getInstance on first use and never replaced afterwards.
     */
    private static ConnectSDK mInstance;
    /**
     * Set to true only when mSDKListener receives init code 1; code 2 is forwarded without setting
     * it.
     */
    public static volatile boolean isInit = false;
    /**
     * Guards sdkPay against a second order request while one is pending; it is set before the
     * request and cleared only in that request's onError.
     */
    public static volatile boolean isGetOreder = false;
    /**
     * Kept in a field so showXY can tell whether a protocol dialog is already on screen.
     */
    private ProtocolDialog protocolDialog;

    /**
     * 保存上次记录
     */
    @Deprecated
    private Activity mActivity;
    /**
     * Stays null until init runs, so every mSDKListener branch that calls it depends on initSDK
     * having been called first.
     */
    private SDKCallBack mSDKCallBack;
    private BeWorker mBeWorker;
    /**
     * Holds a copy of the last order's parameters, with the server order id and notify URL set on
     * that copy; getPayParams creates an empty one if none exists yet.
     */
    private volatile PayParams mPayParams;

    /**
     * Compared with the platform value from the server: "0" sends login to UserPlugin and "1" uses
     * LoginControl.
     */
    private final String THIRD_PLATFORM = "0";
    private final String OFFICIAL_PLATFORM = "1";

    /**
     * Starts as third-party and is changed by sdkLogin or getLoginType; sdkExit and sdkLogout
     * later use it to pick their route.
     */
    private String mLoginPlatformFlag = THIRD_PLATFORM;
    /**
     * Counts every initSDK call, including rejected ones, and is never reset, so only the first
     * maxInitCalls calls reach init.
     */
    private AtomicInteger initCallCount = new AtomicInteger(0);
    private final int maxInitCalls = 3;

    /**
     * Not synchronized; the first caller creates the instance.
     */
    public static ConnectSDK getInstance() {
        if (mInstance == null) {
            mInstance = new ConnectSDK();
        }
        return mInstance;
    }

    /**
     * Receives every SDK result code and turns it into bookkeeping plus the matching SDKCallBack
     * method; codes not listed in the switch are dropped silently.
     */
    private SDKListener mSDKListener = new SDKListener() {
        @Override
        public void onResult(int code, String extension) {
            Log.i("code : " + code + ",message : " + extension);
            // Codes 1 and 2 both report init to the game; 8 clears the login state and then
            // reports logout; 36 forwards an extension; 34 reports exit; 37 reports logout without
            // clearing anything.
            switch (code) {
                case 1:
                case 2:
                    // Only code 1 marks the SDK as initialised, so code 2 leaves isInit false
                    // while the game is still told the result.
                    if (code == 1) {
                        isInit = true;
                    }
                    mSDKCallBack.onInitResult(code, String.valueOf(extension));
                    break;

                // Turns off auto-login in both the Activity and the Application preference stores,
                // removes the float view and blanks the user before the game hears about logout,
                // so the game never sees a half-cleared session.
                case 8:
                    SPUtils.put(mActivity, "isautologin" , false);
                    SPUtils.put(mActivity, "IS_ARGRE_XIEYI", false);
                    SPUtils.put(BeSdk.getInstance().getApplication(), "isautologin" , false);
                    LogReportUtils.getDefault().onLogoutReport();
                    LogReportUtils.getDefault().onEventReport(8);
                    FloatView.getInstance().onDestroyFloatView();
                    OauthCheckUtil.getInstance().clearAutoLogin(BeSdk.getInstance().getApplication());
                    setUserInfoNull();
                    mSDKCallBack.onLogoutResult(code, String.valueOf(extension));
                    break;
                case 36:
                    mSDKCallBack.onExtension(new ExtensionBean(BaseInfo.gChannelId, extension));
                    break;
                // The exit callback and its report are wrapped so that an exception thrown by the
                // game's handler is only logged.
                case 34:
                    try {
                        mSDKCallBack.onExitResult(true);
                        LogReportUtils.getDefault().onExitResult();
                    } catch (Exception e) {
                        Log.e("退出异常" + e.getMessage());
                    }
                    break;
                case 37:
                    mSDKCallBack.onLogoutResult(code, String.valueOf(extension));
                    break;
                default:
                    break;

            }
        }

        // Forwards a login result to the game only when isCallBackToCp is true; otherwise the
        // result is only logged.
        @Override
        public void onAuthResult(int code, String extension, SDKUser sdkUser, boolean isCallBackToCp) {
            // Only a logged-in user has an account to check; failures and cancels have no session.
            if (code == 4) LoginControl.getInstance().destroyAccount(mActivity);
            Log.e("onAuthResult code : " + code + ",uid : " + sdkUser.getUserID() + "\nuname : " + sdkUser.getUsername());
            // When forwarding, it shows the float view if OauthCheckUtil has been initialised and
            // stores the protocol-agreed and auto-login flags before the game's onLoginResult
            // runs.
            if (isCallBackToCp) {
                if (OauthCheckUtil.getInstance().isInit()) {
                    //开启浮标
                    FloatView.getInstance().startFloatView(mActivity);
                }
                Log.e("call back to cp");
                SPUtils.put(mActivity, "IS_ARGRE_XIEYI", true);
                SPUtils.put(mActivity, "isautologin" , true);
                mSDKCallBack.onLoginResult(code, extension, sdkUser);

            } else {
                Log.e("not call back to cp");
            }
        }

        // Drops repeated official pay results and forwards only codes 10, 11 and 33; any other
        // code is ignored.
        @Override
        public void onPayResult(int code, String extension, PayParams payParams) {
            Log.i("code : " + code + " ,message : " + extension);
            // On the official channel, once ISPAYCALLBACK is true, later 10, 11 or 33 results
            // return here and are not delivered again.
            if (isOfficalPayCallBack(code)) {
                Log.e("pay not callback,return");
                return;
            }
            // Sets ISPAYCALLBACK before calling the game, which turns on the duplicate filter
            // above for any later result.
            switch (code) {
                case 10:
                case 11:
                case 33:
                    Constants.ISPAYCALLBACK = true;
                    mSDKCallBack.onPayResult(code, extension, payParams.copy());
                    // Only success (10) and failure (11) go to the pay report, with the success
                    // flag true only for 10; cancel (33) is not reported.
                    if (10 == code || 11 == code) {
                        LogReportUtils.getDefault().onPayReport(payParams, BaseInfo.PayType, 10 == code ? true : false);
                    }
                    break;
            }
        }
    };


    /**
     * Runs on the UI thread because initSDK posts it there; it stores the Activity and callback
     * before anything can produce a result.
     */
    private void init(Activity activity, Bundle bundle, SDKCallBack sdkCallBack) {
        this.mActivity = activity;
        this.mSDKCallBack = sdkCallBack;
        //初始化函数
        BeSdk.getInstance().setSDKListener(mSDKListener);
        // The listener is set just above, so the init result from either branch has somewhere to
        // go; the official channel reports success at once, and other channels hand the work to
        // initThird.
        if (isOfficial()) {
            Log.i("mLoginPlatformFlag is buer");
            BeSdk.getInstance().onResult(1, "init success");
        } else {
            Log.i("mLoginPlatformFlag is third");
            BeSdk.getInstance().initThird(activity);
        }
        // Starts the environment check, the OAID registration and activation one after another;
        // their network replies arrive later and in no fixed order.
        checkEmulator(activity);
        // If handling the OAID throws, gOAId is set to an empty string instead.
        BeApi.registerOAIDObserver(activity, new OAIDObserver() {
            @Override
            public void valid(String oaid) {
                try {
                    // 获得oaid
                    BaseInfo.gOAId = oaid;
                } catch (Exception e) {
                    BaseInfo.gOAId = "";
                }
            }
        });
        // Activation is sent only once per install, and the stored "jihuo" flag decides which
        // report is made.
        activateGame(activity);
        LogReportUtils.getDefault().onCreateReport(activity);
        VersionUpdateManager.getDefault().checkVersion(mActivity);
        // The worker is started first and then given only a WeakReference, so it does not keep the
        // Activity alive.
        getBeWorker().start();
        getBeWorker().setActivityReference(new WeakReference<>(activity));
    }

    //激活游戏
    private void activateGame(final Activity activity) {
        // The stored "jihuo" flag is set only after the server confirms activation; until then
        // every launch sends the request again.
        boolean isActivated = (Boolean) SPUtils.get(activity, "jihuo", false);
        if (!isActivated) {
            Log.e("jh");
            String des = "";
            // If building the JSON or encrypting it throws, des stays an empty string and the
            // request still goes out.
            JSONObject json = new JSONObject();
            try {
                json.put("root", Tattoo.b());
                des = RSAUtils.encryptWithDefault(json.toString());
            } catch (Exception e) {
                Log.e(e.getMessage());
            }

            // The sign is the MD5 of appId, time and key joined in that order; appId "123" with
            // time 42 gives the MD5 of "12342" followed by the key.
            long time = SDKParams.getCurrentTime();
            HttpUtils.getInstance().postJH_URL()
                    .addParams("ref", "")
                    .addParams("referer", "")
                    .addParams("uid", CommonUtils.getAgentId(activity))
                    .addParams("gid", BaseInfo.gAppId)
                    .addParams("aid", "")
                    .addParams("sid", CommonUtils.getSiteId(activity))
                    .addParams("type", "")
                    .addParams("step", "3")
                    .addParams("rand", "")
                    .addParams("cplaceid", "")
                    .addParams("time", time)
                    .addParams("sign", MD5.getMD5String(BaseInfo.gAppId + time + "YOUR_SIGN_KEY"))
                    .addParams("platform", BaseInfo.gChannelId)
                    .addParams("des_data", des)
                    .build().execute(new CallBackAdapter<ReportResult>(ReportResult.class) {
                // A failed request triggers requestMiUINetworkCompatApi31 with false.
                @Override
                protected void onError(int code, String msg, String requestId) {
                    super.onError(code, msg, requestId);
                    ProtocolGuideline.requestMiUINetworkCompatApi31(activity,false,null);
                }

                @Override
                public void onErrorData(int code, String msg, String url, String parameters) {
                    super.onErrorData(code, msg, url, parameters);
                    LogReportUtils.getDefault().onErrReport(code, 1, "activateGame: " + msg, url, parameters);
                }

                // Only an info block with success == 1 stores the flag and reports "9"; any other
                // reply is only logged, so the next launch tries again.
                @Override
                protected void onNext(ReportResult response) {
                    if (response.getInfo() != null && response.getInfo().getSuccess() == 1) {
                        Log.e("jh suc");
                        SPUtils.put(activity, "jihuo", true);
                        LogReportUtils.getDefault().onReportRightNow("9");
                    } else {
                        Log.e("jh already");
                    }

                }
            });
        } else {
            // Already activated, so report "10" at once and make no request.
            LogReportUtils.getDefault().onReportRightNow("10");
        }
    }

    public BeWorker getBeWorker() {
        if (mBeWorker == null) {
            mBeWorker = new BeWorker("BeWorker");
        }
        return mBeWorker;
    }

    /**
     * Never returns null; if no order has been placed yet, it creates and keeps an empty
     * PayParams.
     */
    public PayParams getPayParams() {
        if (mPayParams == null) {
            mPayParams = new PayParams();
        }
        return mPayParams;
    }

    /**
     * Calls 1 to 3 run init on the UI thread; the counter reaches 4 on the fourth call, so that
     * call and every later one are only logged.
     */
    public void initSDK(final Activity activity, final Bundle bundle, final SDKCallBack sdkCallBack) {
        if (initCallCount.incrementAndGet() <= maxInitCalls) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    init(activity, bundle, sdkCallBack);
                }
            });
        } else {
            android.util.Log.e("buer", "重复初始化，拦截");
        }
    }

    //生命周期
    public void onCreate(Activity activity, Bundle bundle) {
        BeSdk.getInstance().onCreate(activity, bundle);
    }

    /**
     * Passes the state to BeSdk before the log report reads it.
     */
    public void onSaveInstanceState(Bundle outState) {
        BeSdk.getInstance().onSaveInstanceState(outState);
        LogReportUtils.getDefault().onSaveInstanceStateReport(outState);
    }

    /**
     * Records the resumed Activity so later dialogs and preference writes use a live Activity.
     */
    public void onResume(Activity activity) {
        this.mActivity = activity;
        BeSdk.getInstance().onResume(activity);
        LogReportUtils.getDefault().onResumeReport(activity);
    }

    public void onPause(Activity activity) {
        this.mActivity = activity;
        BeSdk.getInstance().onPause(activity);
        LogReportUtils.getDefault().onPauseReport(activity);
    }

    /**
     * Does nothing for a null Activity.
     */
    public void onDestroy(Activity activity) {
        if (activity != null) {
            LoadingDialog.cancelDialogForLoading();
            BeSdk.getInstance().onDestroy(activity);
            // Clears the stored user on every destroy, so the next launch does not start with a
            // saved user.
            SPUtils.put(BeSdk.getInstance().getApplication(), "USER", "");
            LogReportUtils.getDefault().onDestroyReport(activity);
            Log.i("buer sdk onDestroy");
            //退出游戏
            if (CommonUtils.getBooleanFromMateData(BeSdk.getInstance().getApplication(), "BUER_IS_BUER_EXITDIALOG")) {
                // When the metadata flag BUER_IS_BUER_EXITDIALOG is true, the whole process ends
                // here, after the clean-up above.
                System.exit(0);
            }

        }

    }

    public void onStart(Activity activity) {
        BeSdk.getInstance().onStart(activity);
    }

    public void onStop(Activity activity) {
        BeSdk.getInstance().onStop(activity);
        LogReportUtils.getDefault().onStopReport(activity);
    }

    public void onRestart(Activity activity) {
        BeSdk.getInstance().onRestart(activity);
        LogReportUtils.getDefault().onRestartReport(activity);
    }

    /**
     * Only the official channel refreshes the float view after a configuration change.
     */
    public void onConfigurationChanged(Configuration newConfig) {
        BeSdk.getInstance().onConfigurationChanged(newConfig);
        if (isOfficial()) {
            FloatView.getInstance().onResume();
        }
        LogReportUtils.getDefault().onConfigurationChangedReport(newConfig);
    }

    public void onNewIntent(Intent intent) {
        BeSdk.getInstance().onNewIntent(intent);
        LogReportUtils.getDefault().onNewIntentReport(intent);
    }

    public void onWindowFocusChanged(boolean hasFocus) {
        BeSdk.getInstance().onWindowFocusChanged(hasFocus);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        LogReportUtils.getDefault().onRequestPermissionsResultReport(requestCode, permissions, grantResults);
        BeSdk.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Uses mActivity, the Activity last recorded by init, onResume or onPause, because the
        // permission callback does not pass one in.
        ProtocolGuideline.requestMiUINetworkCompatApi31(mActivity,true,null);
    }

    /**
     * Pay results are handled first, so a pay Activity's return is turned into a PayResultEvent
     * before BeSdk and OauthCheckUtil see it.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        payActivityResult(requestCode, resultCode, data);
        BeSdk.getInstance().onActivityResult(requestCode, resultCode, data);
        OauthCheckUtil.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Shows the gift bag dialog on the last recorded Activity, and only while that Activity is not
     * finishing.
     */
    public void registerNotification(Intent intent) {
        if (mActivity != null && !mActivity.isFinishing()) {
            new GiftBagDialog().show(mActivity.getFragmentManager(), "giftBagDialog");
        }
    }

    /**
     * True only on the official channel, for codes 10, 11 or 33, and only after ISPAYCALLBACK has
     * already been set by an earlier forwarded result.
     */
    @Deprecated
    private boolean isOfficalPayCallBack(int code) {
        //官方支付成功、失败、取消， 第三方的支付回调到这里，return掉
        return isOfficial() && (code == 10 || code == 33 || code == 11) && Constants.ISPAYCALLBACK;
    }


    /**
     * Acts only while the pay dialog flag is set on the official channel; it reads "resultCode",
     * or "pay_result" if that is empty, and posts the matching code to EventBus.
     */
    private void payActivityResult(int requestCode, int resultCode, Intent data) {
        Log.e("requestCode : " + requestCode);
        Log.e("resultCode : " + resultCode);
        if (Constants.TWPAYDIALOGSHOWING && isOfficial()) {
            if (data == null) {
                Log.i("data == null");
                return;
            } else {
                // Stays 10033 with an empty message when the code matches none of the cases below,
                // for example "pending".
                int resultInt = 10033;
                String message = "";
                String respCode = "";
                respCode = data.getStringExtra("resultCode");
                Log.i("requestCode : " + requestCode);
                Log.i("resultCode : " + resultCode);
                Log.i("respCode : " + respCode);
                // Falls back to "pay_result" so both extra names give the same mapping.
                if (TextUtils.isEmpty(respCode)) {
                    respCode = data.getStringExtra("pay_result");
                }
                // "success" in any case gives 10; an empty value, "cancel" or the exact string
                // "NOTPAY" gives 33; "fail" gives 11.
                if (!TextUtils.isEmpty(respCode) && respCode.equalsIgnoreCase("success")) {
                    message = "支付成功";
                    resultInt = 10;
                } else if ((!TextUtils.isEmpty(respCode) && respCode.equalsIgnoreCase("cancel")) || TextUtils.isEmpty(respCode) || respCode.equals("NOTPAY")) {
                    message = "支付取消";
                    resultInt = 33;
                } else if (!TextUtils.isEmpty(respCode) && respCode.equalsIgnoreCase("fail")) {
                    message = "支付失败";
                    resultInt = 11;
                }
                EventBus.getDefault().post(new PayResultEvent(resultInt, message));
            }
        } else {
            return;
        }
    }

    /**
     * Calls less than 300 ms apart are dropped.
     */
    public void sdkLogin(Activity activity) {
        if (IsFastClickUtils.isFastClick(300)) {
            Log.e("多次点击，返回...................");
            return;
        }

        // The official channel skips the server lookup: it shows the announcement, records
        // platform "1" and starts the SDK's own login.
        if (isOfficial()) {
            startAnnouncementDia(activity, "");
            this.mLoginPlatformFlag = OFFICIAL_PLATFORM;
            buerLogin(activity, OFFICIAL_PLATFORM);
        } else {
            //get platform
            getLoginType(activity);
        }
    }


    private void buerLogin(Activity activity, String platform) {
        LoginControl.getInstance().login(activity, platform);
    }

    /**
     * Asks the server which login to use and stores its answer in mLoginPlatformFlag, which later
     * exit and logout calls read.
     */
    private void getLoginType(final Activity activity) {
        if (!CommonUtils.isNetWorkAvailable(activity)) {
            ToastUtils.toastShow(activity, "网络异常,请检查连接状态或稍后再试");
        }
        // Without a network the toast is shown, but the request is still sent.
        HttpUtils.getInstance().postLOGIN_URL().addDo("login")
                .isShowprogressDia(activity, true, "正在初始化，请稍后")
                .build()
                .execute(new CallBackAdapter<LoginType>(LoginType.class) {

                    @Override
                    public void onErrorData(int code, String msg, String url, String parameters) {
                        super.onErrorData(code, msg, url, parameters);
                        LogReportUtils.getDefault().onErrReport(code, 1, "getLoginType: " + msg, url, parameters);
                    }

                    @Override
                    protected void onNext(LoginType response) {
                        LoadingDialog.cancelDialogForLoading();
                        startAnnouncementDia(activity, "");
                        //初始化
                        if (response.getInfo() != null) {
                            // Any value other than "1", including "0", sends login to UserPlugin.
                            mLoginPlatformFlag = response.getInfo().getPlatform();
                            Log.i("mLoginPlatformFlag is " + mLoginPlatformFlag);
                            if (mLoginPlatformFlag.equals(OFFICIAL_PLATFORM)) {
                                //调用sdk登录
                                Log.e("不二登录platform = 1");
                                buerLogin(activity, OFFICIAL_PLATFORM);
                            } else {
                                Log.e("第三方登录platform = 0");
                                UserPlugin.getInstance().login(activity);
                            }
                        }
                    }
                });
    }

    /**
     * Requests the announcement for this device and user name; it opens NoticeBeforeLoginDialog
     * with the returned URL as its tag only when show == 1.
     */
    private void startAnnouncementDia(Activity activity, String uname) {
        HttpUtils.getInstance().postBASE_URL()
                .addDo("news")
                .addParams("device_id", CommonUtils.getDeviceParams(activity))
                .addParams("uname", uname)
                .build()
                .execute(new CallBackAdapter<NewsResult>(NewsResult.class) {
                    @Override
                    protected void onNext(NewsResult response) {
                        if (response.getInfo() != null && response.getInfo().getShow() == 1) {
                            NoticeBeforeLoginDialog dialog = new NoticeBeforeLoginDialog();
                            dialog.show(activity.getFragmentManager(), response.getInfo().getUrl());
                        } else {
                            Log.e("after login no news");
                        }
                    }
                });
    }

    /**
     * Based only on the channel string from BeApi being exactly "1".
     */
    public static boolean isOfficial() {
        return BeApi.getChannel().equals("1");
    }

    /**
     * The SDK's own exit flow runs on the official channel or after an official login; every other
     * case goes to UserPlugin.exit.
     */
    public void sdkExit(Activity activity) {
        Log.i("exit");
        // isSupportExit is always false on the official channel, so the first part of the
        // condition is the same as isOfficial().
        if ((isOfficial() && !isSupportExit()) || !mLoginPlatformFlag.equals(THIRD_PLATFORM)) {
            Log.i("onResultExit");
            // The metadata flag chooses between the SDK exit dialog and an immediate code 34,
            // which mSDKListener turns into onExitResult(true).
            if (CommonUtils.getBooleanFromMateData(BeSdk.getInstance().getApplication(), "BUER_IS_BUER_EXITDIALOG")) {
                LogReportUtils.getDefault().onReportInterval("630");
                showExitDialog(activity);
            } else {
                BeSdk.getInstance().onResult(34, "exit success");
            }
        } else {
            Log.i("isSupportExit");
            UserPlugin.getInstance().exit();
        }
    }

    /**
     * Asks the plugin only on non-official channels.
     */
    private boolean isSupportExit() {
        return isOfficial() ? false : UserPlugin.getInstance().isSupport("exit");
    }

    private void showExitDialog(Activity activity) {
        ExitDialog dialog = new ExitDialog();
        dialog.show(activity.getFragmentManager(), "ExitDialog");
    }

    /**
     * Official sessions log out on the server; third-party sessions are handed to
     * UserPlugin.logout.
     */
    public void sdkLogout(final Activity activity) {
        Log.i("logout");
        // A null or finishing Activity gives up before any request is made, so the game gets no
        // logout callback.
        if (isOfficial() || !mLoginPlatformFlag.equals(THIRD_PLATFORM)) {
            if (activity == null || activity.isFinishing()) {
                return;
            }
            HttpUtils.getInstance().postBASE_URL().addDo("unlogin").isShowprogressDia(activity, true, "正在注销").build().execute(new CallBackAdapter<GetVerificationCodeResult>(GetVerificationCodeResult.class) {
                @Override
                protected void onNext(GetVerificationCodeResult response) {
                    // Code 8 makes mSDKListener clear auto-login and the float view; the user is
                    // then blanked a second time here, which does no harm because it only writes
                    // empty values.
                    BeSdk.getInstance().onResult(8, "logout success");
                    setUserInfoNull();
                }
            });
        } else {
            UserPlugin.getInstance().logout();
        }
    }

    /**
     * Blanks the fields of the existing user instead of removing the object, so getUser() stays
     * non-null after logout; it also clears the stored "USER" entry.
     */
    private void setUserInfoNull() {
        if (BeSdk.getInstance().getUser() != null) {
            BeSdk.getInstance().getUser().setUsername("");
            BeSdk.getInstance().getUser().setUserID("");
            BeSdk.getInstance().getUser().setBindPhone(0);
            BeSdk.getInstance().getUser().setSessionId("");
            BeSdk.getInstance().getUser().setToken("");
            BeSdk.getInstance().getUser().setFcm(0);
        }
        SPUtils.put(BeSdk.getInstance().getApplication(), "USER", "");
    }

    /**
     * Requests an order id from the server and then hands a copy of the params, carrying that id,
     * to ControlCenter.pay.
     */
    public void sdkPay(final Activity activity, final PayParams payParams) {
        // Taps less than 600 ms apart are dropped before the order lock is checked.
        if (IsFastClickUtils.isFastClick(600)) {
            Log.e("多次点击下单，返回...................");
            return;
        }
        if (!CommonUtils.isNetWorkAvailable(activity)) {
            ToastUtils.toastShow(activity, "网络异常,请检查连接状态或稍后再试");
        }

        // Only one order request may be pending at a time; a second call returns after a toast.
        if (isGetOreder) {
            ToastUtils.toastShow(activity, "订单获取中，请勿重复下单");
            return;
        }

        isGetOreder = true;
        // The (int) cast drops any fraction, so a price of 6.99 is sent as "6"; if the product
        // description is empty, the product name is sent instead.
        HttpUtils.getInstance().postPay_URL()
                .addParams("op", "get_oi")
                .addParams("oiM", (int) payParams.getPrice() + "")
                .addParams("uri", BeSdk.getInstance().getUser().getUserID())
                .addParams("urN", BeSdk.getInstance().getUser().getUsername())
                .addParams("rli", payParams.getRoleId())
                .addParams("rlN", payParams.getRoleName())
                .addParams("srvrN", payParams.getServerName())
                .addParams("server_id", payParams.getServerId())
                .addParams("ext", payParams.getExtension())
                .addParams("prdti", payParams.getProductId())
                .addParams("prdtN", payParams.getProductName())
                .addParams("prdtD", TextUtils.isEmpty(payParams.getProductDesc()) ? payParams.getProductName() : payParams.getProductDesc())
                .addParams("lyUri", BaseInfo.gChannelId)
                .isShowprogressDia(activity, true, "正在获取订单...")
                .build()
                .execute(new CallBackAdapter<PayOrderResult>(PayOrderResult.class) {
                    @Override
                    public void onErrorData(int code, String msg, String url, String parameters) {
                        super.onErrorData(code, msg, url, parameters);
                        LogReportUtils.getDefault().onErrReport(code, 1, "order fail: " + msg, url, parameters);
                    }

                    // Releases the order lock, clears the pay-callback flag so the failure is not
                    // filtered out, and reports code 11 with the server message.
                    @Override
                    protected void onError(int code, String msg, String requestId) {
                        super.onError(code, msg, requestId);
                        isGetOreder = false;
                        Constants.ISPAYCALLBACK = false;
                        ToastUtils.toastShow(activity, msg);
                        BeSdk.getInstance().onPayResult(11, msg, payParams);
                    }

                    @Override
                    protected void onNext(PayOrderResult response) {
                        // Order id and notify URL are set on the copy stored in mPayParams, which
                        // ControlCenter then receives.
                        mPayParams = payParams.copy();
                        mPayParams.setOrderID(response.getInfo().getOi());
                        mPayParams.setPayNotifyUrl(response.getInfo().getNtfUrl());
                        ControlCenter.getInstance().pay(activity, mPayParams, response);
                    }

                    // A reply that cannot be used as an order opens the authentication notice
                    // instead.
                    @Override
                    protected void onErrorJavaBean(PayOrderResult response) {
                        AuthenticationNoticeDialog.openFCM(activity, response, response.getInfo());
                    }

                });
    }

    /**
     * Reads BUER_PROTOCOL_GUIDELINE from the SDK params, or uses an empty string when the params
     * or the value are missing.
     */
    public void showXY(final Activity activity) {
        String buerProtocolGuideline = BeSdk.getInstance().getSDKParams() != null && !TextUtils.isEmpty(BeSdk.getInstance().getSDKParams().getString("BUER_PROTOCOL_GUIDELINE")) ? BeSdk.getInstance().getSDKParams().getString("BUER_PROTOCOL_GUIDELINE") : "";
        // A new dialog is built only when none is showing, so repeated taps do not stack dialogs.
        if (protocolDialog == null || protocolDialog.getDialog() == null || !protocolDialog.getDialog().isShowing()) {
            protocolDialog = ProtocolDialog.getInstance().setGuideline(buerProtocolGuideline);
            // The single button closes the dialog and clears the field, so the next call builds a
            // fresh one.
            protocolDialog.setLeftBtnVisibility(View.GONE).setRightBtnText("我知道了").setRightClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    protocolDialog.dismiss();
                    protocolDialog = null;
                }
            });
            protocolDialog.show(activity.getFragmentManager(), "ProtocolGuideline");
        } else {
            Log.w("protocolDialog is showing");
        }
    }

    /**
     * A successful OAuth notification goes on to LoginControl.ThirdLogin; a failure starts
     * OauthCheckUtil.login again.
     */
    private void buerTencentInit(final Activity activity) {
        OauthCheckUtil.getInstance().init(activity, new OauthCheckUtil.OauthAPICallback() {
            @Override
            public void onLoginNotify(OauthResp o) {
                Log.i(o.toJson());
                LoginControl.getInstance().ThirdLogin(activity, o);
            }

            @Override
            public void onLoginFail(OauthResp o) {
                OauthCheckUtil.getInstance().login(activity);
            }
        });
    }

    /**
     * Shows a blocking error when the app id or app key is missing; otherwise it only logs the
     * ids.
     */
    private void paramsWarnning(Activity activity) {
        String appID = BeApi.getAppId();
        String appKey = CommonUtils.getStringFromMateData(activity, "BUER_APP_KEY");
        // An app id of exactly "1000" is handled the same as an empty one.
        if (TextUtils.isEmpty(appID) || "1000".equals(appID) || TextUtils.isEmpty(appKey)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle("ERROR : 参数不全");
            builder.setMessage("appid : " + appID + "\n" + "appkey : " + appKey);
            builder.setCancelable(false);
            // The dialog cannot be cancelled, so its only way out is to finish the Activity.
            builder.setNeutralButton("退出游戏", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    activity.finish();
                }
            });
            builder.show();
        } else {
            Log.i("\nappid : " + appID + "\nagentid : " + CommonUtils.getAgentId(activity) + "\nsiteid :" + CommonUtils.getSiteId(activity));
        }
    }


    /**
     * Ignores a null context or observer, and swallows any Throwable, so registration never throws
     * to the caller.
     */
    public static void registerOAIDObserver(final Context context, final OAIDObserver observer) {
        if (context == null || observer == null) {
            return;
        }
        try {
            Tattoo.o(context, new Tattoo.O() {
                @Override
                public void valid(String oaid) {
                    observer.valid(oaid);
                }
            });
        } catch (Throwable t) {

        }
    }

    /**
     * The result arrives in a callback; any exception thrown while starting the check is
     * swallowed.
     */
    private void checkEmulator(Context context) {
        try {
            Tattoo.env(context, new Tattoo.CallBack() {
                @Override
                public void onComplete(JSONObject json) {
                    try {
                        JSONObject obj = new JSONObject();
                        int virtualState = json.optInt("a");
                        // 1 -> 0, 2 stays 2, anything else -> 1
                        obj.put("virtual", virtualState == 1 ? 0 : virtualState == 2 ? 2 : 1);
                        // Field "b" becomes a boolean root flag and "c" a cpu string; the whole
                        // object is RSA-encrypted into gDes, which other requests can read.
                        obj.put("root", json.optBoolean("b"));
                        obj.put("cpu", json.optString("c"));
                        BaseInfo.gDes = RSAUtils.encryptWithDefault(obj.toString());
                        Log.i("XxBaseInfo.gDes is " + BaseInfo.gDes);
                        // Uploading right after gDes is set means the upload never runs with an
                        // empty payload from this path.
                        updateEmulator(context);
                    } catch (Exception exception) {
                        Log.e(exception.getMessage());
                    }

                }
            });
        } catch (Exception e) {

        }
    }


    /**
     * Uploads gDes once; the stored "SIMULATOR" marker is written only after a successful reply,
     * so failed uploads are tried again on the next init.
     */
    private void updateEmulator(Context context) {
        if (!TextUtils.isEmpty(BaseInfo.gDes) && !(SPUtils.get(context, "SIMULATOR", "") + "").equals("SIMULATOR")) {
            // The sign is the MD5 of "buer#", appId and time joined together; appId "123" with
            // time 42 gives the MD5 of "buer#12342".
            String key = "buer" + "#" + BaseInfo.gAppId;
            long currentTime = SDKParams.getCurrentTime();
            String sign = MD5.getMD5String(key + currentTime);
            HttpUtils.getInstance().post().url(BaseService.getURL_EMULATOR())
                    .addParams("time", currentTime)
                    .addParams("des_data", BaseInfo.gDes)
                    .addParams("sign", sign)
                    .build()
                    .execute(new CallBackAdapter<BaseData>(BaseData.class) {
                        @Override
                        protected void onNext(BaseData response) {
                            SPUtils.put(context, "SIMULATOR", "SIMULATOR");
                        }
                    });
        }
    }

    /**
     * Sends role data to the channel side first and then always posts it to the report URL and to
     * LogReportUtils.
     */
    public void reportBe(final Activity activity, final UserExtraData extraData) {
        //接入第三方数据
        if (isOfficial()) {
            // On the official channel only data type 3 does anything extra, a gift check on the
            // worker.
            if (extraData.getDataType() == 3) {
                getBeWorker().checkGameGift();
            }
        } else {
            UserPlugin.getInstance().submitExtraData(extraData);
        }

        PostFormBuilder builder = HttpUtils.getInstance().postREPORT_URL();
        // Valid JSON is re-serialized through JSONObject, invalid JSON is sent as an empty string,
        // and an empty value leaves the parameter out.
        if (!TextUtils.isEmpty(extraData.getAdditionalParameters())) {
            try {
                builder.addParams("additional_parameters", new JSONObject(extraData.getAdditionalParameters()).toString());
            } catch (JSONException e) {
                builder.addParams("additional_parameters", "");
            }
        }
        // Signed like activation: the MD5 of appId, time and key joined in that order.
        long time = SDKParams.getCurrentTime();
        builder.addParams("time", time);
        builder.addParams("sign", MD5.getMD5String(BaseInfo.gAppId + time + "YOUR_SIGN_KEY"));
        // Without a user, both userid and uname are sent as "nologin"; after logout the user is
        // blank rather than null, so empty strings are sent instead.
        builder.addParams("appid", BaseInfo.gAppId)
                .addParams("userid", BeSdk.getInstance().getUser() == null ? "nologin" : BeSdk.getInstance().getUser().getUserID())
                .addParams("dataType", extraData.getDataType() + "")
                .addParams("event_type", extraData.getEventType())
                .addParams("serverID", extraData.getServerID())
                .addParams("serverName", extraData.getServerName())
                .addParams("roleID", extraData.getRoleID())
                .addParams("roleName", extraData.getRoleName())
                .addParams("roleLevel", extraData.getRoleLevel())
                .addParams("moneyNum", extraData.getMoneyNum())
                .addParams("role_create_time", extraData.getRoleCreateTime() + "")
                .addParams("fight", extraData.getPower() + "")
                .addParams("role_career", extraData.getOccupationName())
                .addParams("role_sex", extraData.getSex())
                .addParams("vip_level", extraData.getVip() + "")
                .addParams("uname", BeSdk.getInstance().getUser() == null ? "nologin" : BeSdk.getInstance().getUser().getUsername() + "")
                .build()
                .execute(new Callback<ReportResult>(ReportResult.class) {

                    // Report failures are ignored, and success is only logged.
                    @Override
                    protected void onError(int code, String msg, String requestId) {
                    }

                    @Override
                    protected void onNext(ReportResult response) {
                        if (response.getInfo() != null) {
                            if (response.getInfo().getSuccess() == 1) {
                                Log.i("report suc : " + extraData.getDataType());
                            }
                        }
                    }
                });
        LogReportUtils.getDefault().submitExtendData(activity, extraData);
    }

    /**
     * Only non-official channels open a game center, through UserPlugin, passing the channel id.
     */
    public void startGameCenter() {
        Log.i("startGameCenter");
        if (!isOfficial()) {
            UserPlugin.getInstance().startGameCenter(BaseInfo.gChannelId);
        }
    }

    /**
     * Fetches the account-check message and shows it in a confirm dialog; only a right-button tap
     * goes on to destroy.
     */
    public void destroyAccount(final Activity activity, final Runnable runnable) {
        // Channel "1" takes the uid from the session object; other channels take it from the
        // current user.
        String uid = BaseInfo.gChannelId.equals("1") ? BaseInfo.gSessionObj.getInfo().getUid() : BeSdk.getInstance().getUser().getUserID();
        HttpUtils.getInstance().postBASE_URL().addParams("uid", uid).addDo("checkAccount").build().execute(new CallBackAdapter<CheckDestroyAccountBean>(CheckDestroyAccountBean.class) {
            @Override
            protected void onNext(CheckDestroyAccountBean baseData) {
                final CommonDialog commonDialog = CommonDialog.getInstance();
                commonDialog.setTitle("温馨提示").setContent(baseData.getCancel_but_msg());
                commonDialog.setRightClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        commonDialog.dismiss();
                        try {
                            destroy(activity, runnable);
                        } catch (Exception e) {

                        }
                    }
                });
                commonDialog.show(activity.getFragmentManager(), "onAuthResult");
            }
        });
    }

    /**
     * Picks the uid the same way as destroyAccount and asks the server to delete the account.
     */
    private void destroy(final Activity activity, final Runnable runnable) {
        String uid = BaseInfo.gChannelId.equals("1") ? BaseInfo.gSessionObj.getInfo().getUid() : BeSdk.getInstance().getUser().getUserID();
        HttpUtils.getInstance().postBASE_URL().addDo("destroyAccount").addParams("uid", uid).build().execute(new CallBackAdapter<BaseData>(BaseData.class) {
            @Override
            protected void onError(int code, String msg, String requestId) {
                ToastUtils.toastShow(activity, msg);
            }

            @Override
            protected void onNext(BaseData baseData) {
                // Logs out first and then shows the server message; the runnable runs only after
                // the user confirms and the dialog closes.
                sdkLogout(activity);
                final CommonDialog commonDialog = CommonDialog.getInstance();
                commonDialog.setTitle("温馨提示").setContent(baseData.getMsg());
                commonDialog.setShowOneBtn(true);
                commonDialog.setLeftText("确认");
                // Exceptions from dismiss or from the runnable are swallowed, so the caller's
                // runnable cannot crash this dialog's click handler.
                commonDialog.setLeftClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            commonDialog.dismiss();
                            if (runnable != null) {
                                runnable.run();
                            }
                        } catch (Exception e) {

                        }
                    }
                });
                commonDialog.show(activity.getFragmentManager(), "onAuthResult");
            }
        });
    }
}
