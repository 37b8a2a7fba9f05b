/*
 * Runs one Alipay app payment per alipay call on a new background thread, because PayTask.payV2
 * blocks until the payment UI returns. It then maps the result status to the SDK's pay codes.
 */
package com.obmenia.sdk;

import android.app.Activity;

import com.alipay.sdk.app.PayTask;
import com.obmenia.demo.eventbus.PayResultEvent;
import com.obmenia.sdk.log.Log;

import java.util.Map;

import de.greenrobot.event.EventBus;

// Alipay app payment through the official SDK; the result goes to PayDialog as a PayResultEvent.
public class PayControl {
    private final Activity activity;

    public PayControl(Activity activity) {
        this.activity = activity;
    }

    public void alipay(final String orderId, final String orderInfo) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The true argument asks the Alipay SDK to show its loading UI. The returned map
                // holds resultStatus among other keys.
                Map<String, String> result = new PayTask(activity).payV2(orderInfo, true);
                String status = result.get("resultStatus");
                Log.i("alipay order " + orderId + " resultStatus = " + status);
                // Status 9000 maps to 10 and 6001 (user cancelled) maps to 33. Comparing against
                // the literal first sends a null status to the else branch instead of throwing.
                if ("9000".equals(status)) {
                    EventBus.getDefault().post(new PayResultEvent(10, "pay success"));
                } else if ("6001".equals(status)) {
                    EventBus.getDefault().post(new PayResultEvent(33, "pay cancel"));
                } else {
                    // 8000/6004 are pending and anything else failed: 11 makes PayDialog query the order again.
                    EventBus.getDefault().post(new PayResultEvent(11, "pay result to confirm"));
                }
            }
        }).start();
    }
}
