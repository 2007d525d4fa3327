/*
 * Stand-in for Alipay's PayTask (com.alipay.sdk.app). Alipay is a billing service, which is not
 * rebuilt here: every payment answers "6001" (cancelled by the user, nothing paid). Only a test's
 * own call to answerPaidForTest may make the next answer "9000" (paid), once.
 */
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    private static String paidResultForTest;

    public PayTask(Activity activity) {
    }

    /** For tests only: the next payV2 call answers "9000" with the given result, then unpaid again. */
    public static synchronized void answerPaidForTest(String result) {
        paidResultForTest = result;
    }

    private static synchronized String takePaidResult() {
        String result = paidResultForTest;
        paidResultForTest = null;
        return result;
    }

    public Map<String, String> payV2(String orderInfo, boolean isShowPayLoading) {
        Map<String, String> answer = new HashMap<>();
        String paid = takePaidResult();
        if (paid != null) {
            answer.put("resultStatus", "9000");
            answer.put("result", paid);
            answer.put("memo", "");
        } else {
            answer.put("resultStatus", "6001");
            answer.put("result", "");
            answer.put("memo", "payment cancelled: no Alipay service in this build");
        }
        return answer;
    }
}
