package com.zenrera.hdearth.utils;

import java.util.Map;

/**
 * 支付宝 PayTask.payV2 返回结果的解析。resultStatus：9000 成功，6001 用户取消。
 */
public class PayResult {
    private String resultStatus;
    private String result;

    public PayResult(Map<String, String> rawResult) {
        resultStatus = rawResult.get("resultStatus");
        result = rawResult.get("result");
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }
}
