package com.dallavan.checkappointment.a.d;

/**
 *  请求支付的接口
 */
public interface LoginRequester {
    /**
     * 请求支付方法
     * @param listener  支付结果回调
     * @param paymentPage 支付页面
     */
    void requestPayment(LoginListener listener, String paymentPage);
}
