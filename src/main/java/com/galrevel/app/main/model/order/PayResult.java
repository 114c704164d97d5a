/*
 * Wraps the map that Alipay's PayTask.payV2 returns, copying its resultStatus, result and memo
 * entries into read-only fields; OrderActivity decides success from resultStatus.
 */
package com.galrevel.app.main.model.order;

import java.util.Map;

/**
 * 支付宝 payV2 的返回结果. resultStatus "9000" means paid.
 */
public class PayResult {

    private String resultStatus;
    private String result;
    private String memo;

    /**
     * A key missing from the map leaves its field null.
     */
    public PayResult(Map<String, String> rawResult) {
        resultStatus = rawResult.get("resultStatus");
        result = rawResult.get("result");
        memo = rawResult.get("memo");
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }

    public String getMemo() {
        return memo;
    }
}
