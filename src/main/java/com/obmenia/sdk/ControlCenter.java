/*
 * Shared controller behind BeApi that keeps settings and session values in BaseInfo and runs the
 * payment-type lookup. pay posts the user name, two installed-app flags and the channel to the
 * server, then shows the SDK's own PayDialog or hands the order to PayPlugin, reporting failures
 * to BeSdk.onPayResult. Other methods start auto-login, show phone binding, read session data and
 * map orientation codes.
 */
package com.obmenia.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;

import com.obmenia.AuthenticationCallback;
import com.obmenia.BeSdk;
import com.obmenia.PayParams;
import com.obmenia.connect.ConnectSDK;
import com.obmenia.logreport.LogReportUtils;
import com.obmenia.plugin.PayPlugin;
import com.obmenia.sdk.dialog.BindingPhoneDialog;
import com.obmenia.sdk.dialog.PayDialog;
import com.obmenia.sdk.log.Log;
import com.obmenia.sdk.model.PayOrderResult;
import com.obmenia.sdk.model.PayTypeResult;
import com.obmenia.sdk.net.http.CallBackAdapter;
import com.obmenia.sdk.net.service.BaseService;
import com.obmenia.sdk.net.status.BaseInfo;
import com.obmenia.sdk.utils.CommonUtils;
import com.obmenia.sdk.utils.HttpUtils;

public class ControlCenter {
    private static final String TAG = "TwControlCenter";
    private static ControlCenter instance;
    /**
     * Starts true and is read and set through isContinue and setContinue. Nothing in this class
     * acts on it.
     */
    private boolean isContinue = true;


    public static ControlCenter getInstance(){
        if(instance == null){
            instance = new ControlCenter();
        }

        return instance;
    }

    /**
     * Stored by authentication and read back by getAuthenticationCallback. It is null until a
     * callback is set.
     */
    private AuthenticationCallback authenticationCallback;

    public void autoLogin(Context context,String userName,String passWord,boolean isAutoLogin,String channelId,String phpSessId){
        LoginControl.getInstance().
                startAutoLogin(context,userName,passWord,isAutoLogin,channelId,phpSessId);
    }

    public void pay(Activity activity, PayParams mPayParams, PayOrderResult orderResult){

        // Each flag is "1" when the matching app is installed and "-1" otherwise. The server
        // receives them as ins_wx and ins_ali.
        String wx = "-1";
        String ali = "-1";
        if(CommonUtils.isAppInstalled(activity,"com.tencent.mm")) {
            wx = "1";
        }
        if(CommonUtils.isAppInstalled(activity,"com.eg.android.AlipayGphone")) {
            ali = "1";
        }
        // The user name comes from BeSdk's current user, so a user must be logged in before pay is
        // called.
        HttpUtils.getInstance().post().url(BaseService.getURL_LOGIN())
                .addDo("pay").addParams("uname", BeSdk.getInstance().getUser().getUsername())
                .addParams("ins_wx",wx)
                .addParams("ins_ali",ali)
                .addParams("platform", BaseInfo.gChannelId)
                .isShowprogressDia(activity, true, "下单成功，正在启动支付").build()
                .execute(new CallBackAdapter<PayTypeResult>(PayTypeResult.class) {
            @Override
            public void onErrorData(int code, String msg, String url, String parameters) {
                // ConnectSDK.isGetOreder is reset to false on both the error and the success path,
                // before anything else happens.
                ConnectSDK.isGetOreder=false;
                BeSdk.getInstance().onPayResult(11, msg, mPayParams);
                LogReportUtils.getDefault().onErrReport(code, 1, "pay: " + msg, url, parameters);
            }

            @Override
            protected void onNext(PayTypeResult result) {
                ConnectSDK.isGetOreder=false;
                // A response without info ends here, with no pay result sent to the game.
                if (result.getInfo() != null) {
                    Log.i("PayType result: "+result.getInfo().getPlatform());
                    // When ConnectSDK.isOfficial() is true, the platform value is not compared at
                    // all. For example, platform "1" or an official build opens PayDialog with the
                    // order's discount, while platform "3" on a non-official build goes to
                    // PayPlugin.
                    if (ConnectSDK.isOfficial() || result.getInfo().getPlatform().equals("1")) {
                        PayDialog.payDiaShow(activity, result.getInfo().getPlatform(), orderResult.getInfo().getDiscount());
                    } else {
                        PayPlugin.getInstance().pay(activity, mPayParams);
                    }
                }
            }
        });

    }

    public void registerSuccess(Context context, String userName, String passWord, boolean isAutoLogin, String channelId, String phpSessId){
        autoLogin(context,userName,passWord,isAutoLogin,channelId,phpSessId);
    }

    public void bindPhone(Activity activity,BindingPhoneDialog.BindPhoneListener bindPhoneListener){
        BindingPhoneDialog bindingPhoneDialog = new BindingPhoneDialog();
        bindingPhoneDialog.setBindPhoneListener(bindPhoneListener);
        bindingPhoneDialog.show(activity.getFragmentManager(),"bindingPhoneDialog");
    }

    /**
     * Returns the user name from the stored session. It returns an empty string when there is no
     * session or when reading it throws.
     */
    public String getAccount(Context context){
        String userName = "";
        try {
            if(BaseInfo.gSessionObj!=null)
                userName = BaseInfo.gSessionObj.getInfo().getUname();
        }catch (Exception e){
            e.printStackTrace();
            Log.e("getAccount:LoginReturn is null");
        }
        return userName;
    }

    public void initPlatform(Context context){
        // getAppId and getChannel return the cached BaseInfo values when already set, so only the
        // app key is read from metadata on every call.
        BaseInfo.gAppId = BeApi.getAppId();
        BaseInfo.gAppKey = CommonUtils.getStringFromMateData(context,"BUER_APP_KEY");

        BaseInfo.gChannelId = BeApi.getChannel();
    }

    /**
     * Returns null when BeSdk has no current user; otherwise returns the uid from the stored
     * session.
     */
    public String getUserID() {
        if (BeSdk.getInstance().getUser() != null) {
            return BaseInfo.gSessionObj.getInfo().getUid();
        }
        return null;
    }

    public AuthenticationCallback getAuthenticationCallback() {
        return authenticationCallback;
    }

    public void authentication(AuthenticationCallback authenticationCallback) {
        this.authenticationCallback = authenticationCallback;
    }

    public boolean isContinue() {
        return isContinue;
    }

    public void setContinue(boolean aContinue) {
        isContinue = aContinue;
    }

    /**
     * Maps BeApi codes to sensor-based orientations, and any unknown code is treated like auto.
     * For example, 1 stores SCREEN_ORIENTATION_SENSOR_LANDSCAPE and 7 stores
     * SCREEN_ORIENTATION_SENSOR.
     */
    public void setScreenOrientation(int screenOrientation) {
        int type;
        switch (screenOrientation) {
            case BeApi.SCREEN_ORIENTATION_PORTRAIT:
                type = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;
                break;
            case BeApi.SCREEN_ORIENTATION_LANDSCAPE:
                type = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
                break;
            case BeApi.SCREEN_ORIENTATION_AUTO:
                type = ActivityInfo.SCREEN_ORIENTATION_SENSOR;
                break;
            default:
                type = ActivityInfo.SCREEN_ORIENTATION_SENSOR;
                break;
        }

        BaseInfo.screenOrientation = type;
    }
}
