// Stand-in for the carrier one-key-login plug-in (sign-in service), loaded by name in BeOneLoginManager.
// Pre-fetch succeeds unless a test set it to fail; requestToken answers a generated process id, token and authcode.
package com.obmenia.onelogin;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.obmenia.sdk.onelogin.AbstractOneLoginHelper;
import com.obmenia.sdk.onelogin.AbstractTwOneLoginListener;

import java.util.UUID;

public class BeOneLoginHelper extends AbstractOneLoginHelper {
    private static boolean preGetTokenFail;
    private final Handler main = new Handler(Looper.getMainLooper());
    private AbstractTwOneLoginListener listener;
    private boolean preGetTokenSuccess;

    // Test hook: make the next pre-fetches fail (code -1).
    public static void setPreGetTokenFail(boolean fail) {
        preGetTokenFail = fail;
    }

    @Override
    public void preGetToken() {
        preGetTokenSuccess = !preGetTokenFail;
        main.post(() -> {
            if (listener == null) {
                return;
            }
            if (preGetTokenSuccess) {
                listener.onPreGetTokenSuccess("", true);
            } else {
                listener.onPreGetTokenFail(-1, "pre-fetch failed");
            }
        });
    }

    @Override
    public void requestToken(Activity activity, boolean enableAuthActivityAnimation) {
        main.post(() -> {
            if (listener != null) {
                // In the order AbstractTwOneLoginListener declares: (data = token, reqMsg = authcode, processId).
                listener.onRequestTokenSuccess("token-" + UUID.randomUUID(), "auth-" + UUID.randomUUID(),
                        "pid-" + UUID.randomUUID());
            }
        });
    }

    @Override
    public void requestToken(Activity activity, String agreementUrl, boolean useCheckBox, boolean useOAuth) {
        requestToken(activity, false);
    }

    @Override
    public boolean isPreGetTokenSuccess() {
        return preGetTokenSuccess;
    }

    @Override
    public void setAbstractTwOneLoginListener(AbstractTwOneLoginListener l) {
        listener = l;
    }
}
