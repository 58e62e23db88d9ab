package com.dallavan.checkappointment.a.d;

/**
 * 请求支付之后调用的回调
 *
 */
public interface LoginListener {
    /**
     * 请求支付之后回调的方法
     * @param paid 是否支付成功
     */
    void onPayResult(boolean paid);
}
