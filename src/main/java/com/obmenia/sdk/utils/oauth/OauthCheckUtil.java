/*
 * Gates a deprecated QQ/WeChat authorization login behind app IDs read from manifest metadata, and
 * passes each call on to OauthCheckImp only when both IDs look configured. The single instance is
 * built when the class loads, so BeSdk must already hold its Application by then. login reads the
 * saved auto-login flags: without auto-login it shows the login-type dialog, otherwise it starts a
 * WeChat or QQ login. clearAutoLogin resets those flags so the dialog appears next time.
 */
package com.obmenia.sdk.utils.oauth;

import android.app.Activity;
import android.app.Application;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.obmenia.BeSdk;
import com.obmenia.OauthResp;
import com.obmenia.sdk.activity.ChooseLoginTypeActivity;
import com.obmenia.sdk.utils.CommonUtils;
import com.obmenia.sdk.utils.SPUtils;

/**
 * 第三方授权登录(qq,wx)
 * 不再使用
 */
@Deprecated
public class OauthCheckUtil {
    /**
     * Set only in the constructor; while it is false, every public method does nothing or returns
     * false.
     */
    private boolean isInit;
    private boolean isAutoLogin;
    private static OauthCheckUtil mInstance = new OauthCheckUtil();

    private OauthCheckUtil() {
        Application app = BeSdk.getInstance().getApplication();
        String wxAppId = CommonUtils.getStringFromMateData(app, "BUER_WXAPPID");
        String qqAppId = CommonUtils.getStringFromMateData(app, "BUER_QQAPPID");
        // 配置微信/qq授权信息
        if (!TextUtils.isEmpty(wxAppId) && !wxAppId.equals("1000") && !wxAppId.equals("null") && !wxAppId.equals("0")
                && !TextUtils.isEmpty(qqAppId) && !qqAppId.equals("1000") && !qqAppId.equals("null") && !qqAppId.equals("0")) {
            // Both IDs must be non-empty and differ from "1000", "null" and "0"; a single unset ID
            // leaves the whole class disabled.
            isInit = true;
        }
    }

    public static OauthCheckUtil getInstance() {
        return mInstance;
    }

    /**
     * 是否初始化oauth
     */
    public boolean isInit() {
        return isInit;
    }

    public void init(final Activity activity, final OauthAPICallback callback) {
        if (isInit) {
            OauthCheckImp.init(activity, callback);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (isInit) {
            OauthCheckImp.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * 检查是否自动登陆,若没有就跳转到登陆选择页面
     */
    public boolean login(final Activity activity) {
        if (!isInit) {
            return false;
        }
        // The flag defaults to false when it was never saved, which sends the user to the dialog.
        isAutoLogin = (boolean) SPUtils.get(activity, "TENCENT_AUTO_LOGIN", false);
        if (!isAutoLogin) {//跳到登陆页面
            FragmentManager fragmentManager = activity.getFragmentManager();
            Fragment shown = fragmentManager.findFragmentByTag("logindialog");
            // Reuses a dialog fragment already attached under the tag, so repeated calls do not
            // stack copies.
            ChooseLoginTypeActivity loginDialog = shown instanceof ChooseLoginTypeActivity ? (ChooseLoginTypeActivity) shown : new ChooseLoginTypeActivity();

            if (!loginDialog.isAdded() && !loginDialog.isVisible() && !loginDialog.isRemoving()) {
                // commitAllowingStateLoss lets this run after the activity has saved its state, at
                // the cost that the transaction may be lost on restore.
                fragmentManager.beginTransaction().add(loginDialog, "logindialog").commitAllowingStateLoss();
            } else {
                fragmentManager.beginTransaction().show(loginDialog).commitAllowingStateLoss();
            }
        } else {//自动登陆
            boolean autoLoginForWx = (boolean) SPUtils.get(activity, "TENCENT_AUTO_WX", false);
            boolean autoLoginForQQ = (boolean) SPUtils.get(activity, "TENCENT_AUTO_QQ", false);
            // WeChat wins when both flags are set; with neither set, no login starts, yet true is
            // still returned.
            if (autoLoginForWx) {
                loginWithWXByRespCode(CommonUtils.getStringFromMateData(activity, "BUER_WXAPPID"));
            } else if (autoLoginForQQ) {
                loginWithQQ(CommonUtils.getStringFromMateData(activity, "BUER_QQAPPID"));
            }
        }
        // True only means the OAuth path took the request, not that a login succeeded.
        return true;
    }

    public void loginWithWXByRespCode(String appId) {
        if (isInit) {
            OauthCheckImp.loginWithWXByRespCode(appId);
        }
    }

    public void loginWithQQ(String appId) {
        if (isInit) {
            OauthCheckImp.loginWithQQ(appId);
        }
    }

    /**
     * 清除默认登陆类型
     */
    public void clearAutoLogin(Context context) {
        if (isInit) {
            SPUtils.put(context, "TENCENT_AUTO_LOGIN", false);
            SPUtils.put(context, "TENCENT_AUTO_WX", false);
            SPUtils.put(context, "TENCENT_AUTO_QQ", false);
        }
    }

    public interface OauthAPICallback {
        void onLoginNotify(OauthResp resp);

        void onLoginFail(OauthResp resp);
    }
}
