/*
 * Reads resultStatus and memo from the map that PayTask.payV2 returns and turns them into a
 * success flag and a display message.
 */
package com.dallavan.paylib.pay.channel.alipay;

import android.text.TextUtils;

import java.util.Map;

/**
 * 支付宝支付结果：resultStatus 为 9000 时支付成功
 */
public class AlipayResult {

    private final String resultStatus;
    private final String memo;

    public AlipayResult(Map<String, String> result) {
        resultStatus = result.get("resultStatus");
        memo = result.get("memo");
    }

    public boolean isSucceed() {
        return "9000".equals(resultStatus);
    }

    /**
     * A non-empty memo wins; otherwise a fixed success or failure text is chosen from the status.
     */
    public String getResultMsg() {
        if (!TextUtils.isEmpty(memo)) {
            return memo;
        }
        return isSucceed() ? "支付成功" : "支付失败";
    }
}
