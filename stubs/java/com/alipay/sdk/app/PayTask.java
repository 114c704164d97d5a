/*
 * Stand-in for com.alipay.sdk.app.PayTask (Alipay client SDK), which is not served by any registry
 * here. Holds only the members the app calls.
 *
 * Alipay is a billing service that cannot be reached from here, so no payment is ever made: payV2
 * always answers unpaid (resultStatus "6001"). There is deliberately no way to make it answer paid.
 */
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

    private final Activity activity;

    public PayTask(Activity activity) {
        this.activity = activity;
    }

    /**
     * Answers with the keys of a real result map: resultStatus, memo and result.
     */
    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "6001");
        result.put("memo", "支付未完成：未向支付宝付款");
        result.put("result", "");
        return result;
    }
}
