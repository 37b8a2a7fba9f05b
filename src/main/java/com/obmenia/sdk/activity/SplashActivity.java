/*
 * Fades in a splash image over 1.5 seconds and, when the fade ends, either shows a guideline
 * prompt or launches the activity whose class name is stored as the SDK parameter
 * "Splash_Activity". The prompt appears only when the stored "GUIDELINE" flag is unset, SDK
 * parameters exist and "BUER_PROTOCOL_GUIDELINE" is non-empty. Accepting it stores the flag, so
 * later starts go straight to the launch.
 */
package com.obmenia.sdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import com.obmenia.BeSdk;
import com.obmenia.SDKParams;
import com.obmenia.sdk.utils.RUtils;
import com.obmenia.sdk.utils.SPUtils;
import com.welrinex.permission.NbxPermissionUtils;

public class SplashActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(RUtils.addRInfo("layout", "buer_splash"));
        appendAnimation();
    }

    /**
     * 增加动画
     */
    private void appendAnimation() {
        // With repeat count 0 the REVERSE mode never applies; the image goes once from transparent
        // to opaque in 1500 ms.
        AlphaAnimation alphaAnimation = new AlphaAnimation(0f, 1f);
        alphaAnimation.setRepeatMode(Animation.REVERSE);
        alphaAnimation.setRepeatCount(0);
        alphaAnimation.setDuration(1500);

        View imgView = findViewById(RUtils.addRInfo("id", "buer_img_splash"));
        // setAnimation starts the animation when the view is next drawn, and its end triggers the
        // prompt check.
        imgView.setAnimation(alphaAnimation);

        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                showProtectDialog();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * 未同意过指引时显示保护提示
     */
    private void showProtectDialog() {

        // The stored flag defaults to false on first launch, so the prompt check runs.
        boolean isShowGuide = (boolean) SPUtils.get(SplashActivity.this, "GUIDELINE", false);
        if (isShowGuide) {
            startGameActivity();
            return;
        }
        SDKParams sdkParams = BeSdk.getInstance().getSDKParams();
        if (sdkParams == null) {
            startGameActivity();
            return;
        }
        String message = sdkParams.getString("BUER_PROTOCOL_GUIDELINE");
        if (TextUtils.isEmpty(message)) {
            startGameActivity();
            return;
        }

        // Only onProtected is handled here; it saves the flag before launching, so the prompt is
        // not shown again.
        NbxPermissionUtils.getInstance().showProtectView(SplashActivity.this, "", message,
                "", "", new NbxPermissionUtils.OnProtectedUserListener() {
                    @Override
                    public void onProtected() {
                        SPUtils.put(SplashActivity.this, "GUIDELINE", true);
                        startGameActivity();
                    }
                });

    }

    /**
     * 启动游戏
     */
    private void startGameActivity() {

        // The target class is resolved by name; a missing parameter, missing SDK params or an
        // unknown class throws, is printed, and leaves the splash open. Zero transition animations
        // and finish keep the splash off the back stack.
        try {
            Class<?> cls = Class.forName(BeSdk.getInstance().getSDKParams().getString("Splash_Activity"));
            Intent intent = new Intent(SplashActivity.this, cls);
            startActivity(intent);
            overridePendingTransition(0, 0);
            finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
