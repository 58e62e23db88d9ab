package com.dallavan.paylib.callback;

/**
 * 支付结果经后台确认后的回调
 */
public interface PayCallback {

    /**
     * 后台确认已支付
     */
    void onPayConfirmed();

    /**
     * 后台未确认支付
     *
     * @param msg     后台返回的信息
     * @param tradeNo 交易单号
     */
    void onPayNotConfirmed(String msg, String tradeNo);
}
