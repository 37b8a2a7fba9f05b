// Stand-in for the Xiaomi game-center channel SDK (sign-in and billing service).
// Sign-in always succeeds with a per-device uid; pay answers cancelled unless a test set the next result.
package com.xiaomi.gamecenter.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfo;
import com.xiaomi.gamecenter.sdk.entry.MiReportOrder;

import java.util.UUID;

public class MiCommplatform {
    private static final int PAY_CANCEL = -18004;
    private static final MiCommplatform INSTANCE = new MiCommplatform();
    private static int nextPayResult = PAY_CANCEL;
    private static int exitCode = 0; // any code but 10001 keeps the app running
    private static MiReportOrder lastReportOrder;
    private final Handler main = new Handler(Looper.getMainLooper());

    public static MiCommplatform getInstance() {
        return INSTANCE;
    }

    // Test hook: the result code of the next miUniPay only (0 = paid).
    public static void setNextPayResult(int code) {
        nextPayResult = code;
    }

    // Test hook: the code miAppExit reports.
    public static void setExitCode(int code) {
        exitCode = code;
    }

    // Test hook: the last order passed to miReportOrder.
    public static MiReportOrder getLastReportOrder() {
        return lastReportOrder;
    }

    public void onUserAgreed(Activity activity) {
    }

    public void miLogin(Activity activity, final OnLoginProcessListener listener) {
        SharedPreferences sp = activity.getSharedPreferences("mi_stand_in", Context.MODE_PRIVATE);
        String uid = sp.getString("uid", null);
        if (uid == null) {
            uid = UUID.randomUUID().toString().replace("-", "");
            sp.edit().putString("uid", uid).apply();
        }
        final MiAccountInfo info = new MiAccountInfo(uid, UUID.randomUUID().toString());
        main.post(() -> listener.finishLoginProcess(0, info));
    }

    public void miUniPay(Activity activity, MiBuyInfo info, final OnPayProcessListener listener) {
        final int code = nextPayResult;
        nextPayResult = PAY_CANCEL;
        main.post(() -> listener.finishPayProcess(code));
    }

    public void miAppExit(Activity activity, final OnExitListner listener) {
        final int code = exitCode;
        main.post(() -> listener.onExit(code));
    }

    public void miReportOrder(MiReportOrder order) {
        lastReportOrder = order;
    }
}
