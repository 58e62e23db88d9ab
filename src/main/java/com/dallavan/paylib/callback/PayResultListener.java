/*
 * Receives a channel's raw outcome: success with no data, or failure carrying a message.
 */
package com.dallavan.paylib.callback;

/**
 * 支付渠道返回的支付结果
 */
public interface PayResultListener {

    void onPaySucceed();

    void onPayFailed(String msg);
}
