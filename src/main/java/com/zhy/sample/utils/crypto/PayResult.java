/*
 * Copies the resultStatus, result and memo entries of a raw map into fields. An absent key leaves
 * null, and only the status has a getter.
 */
package com.zhy.sample.utils.crypto;

import java.util.Map;

/**
 * 类名: PayResult
 * 作用：支付宝支付结果
 */
public class PayResult {
    private String resultStatus;
    private String result;
    private String memo;

    public PayResult(Map<String, String> rawResult) {
        resultStatus = rawResult.get("resultStatus");
        result = rawResult.get("result");
        memo = rawResult.get("memo");
    }

    public String getResultStatus() {
        return resultStatus;
    }
}
