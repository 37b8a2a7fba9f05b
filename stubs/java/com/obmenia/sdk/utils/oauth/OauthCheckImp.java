// Stand-in for the QQ/WeChat sign-in SDKs behind OauthCheckUtil: each sign-in succeeds with an
// openId that is stable per device and app id.
package com.obmenia.sdk.utils.oauth;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import com.obmenia.OauthResp;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class OauthCheckImp {
    private static final int TYPE_WX = 257; // any value but 258 (QQ) means WeChat
    private static final int TYPE_QQ = 258;
    private static Activity activity;
    private static OauthCheckUtil.OauthAPICallback callback;

    public static void init(Activity a, OauthCheckUtil.OauthAPICallback c) {
        activity = a;
        callback = c;
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public static void loginWithWXByRespCode(String appId) {
        notify(TYPE_WX, appId);
    }

    public static void loginWithQQ(String appId) {
        notify(TYPE_QQ, appId);
    }

    private static void notify(int type, String appId) {
        if (callback == null) {
            return;
        }
        final OauthCheckUtil.OauthAPICallback c = callback;
        String id = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
        final OauthResp resp = new OauthResp(type,
                UUID.nameUUIDFromBytes((appId + id).getBytes(StandardCharsets.UTF_8)).toString().replace("-", ""));
        new Handler(Looper.getMainLooper()).post(() -> c.onLoginNotify(resp));
    }
}
