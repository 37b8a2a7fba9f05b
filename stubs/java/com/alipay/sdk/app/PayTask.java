// Stand-in for the Alipay app SDK's PayTask (billing): answers "6001" (cancelled, unpaid)
// unless a test set the next result status.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    private static volatile String nextResultStatus = "6001";

    public PayTask(Activity activity) {
    }

    // Test hook: the resultStatus of the next payV2 only ("9000" = paid).
    public static void setNextResultStatus(String status) {
        nextResultStatus = status;
    }

    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        Map<String, String> result = new HashMap<>();
        // Fills in only resultStatus; Alipay's payV2 also returns result and memo entries.
        result.put("resultStatus", nextResultStatus);
        nextResultStatus = "6001";
        return result;
    }
}
