package com.dallavan.checkappointment.a.d;

/**
 * 请求登录之后调用的回调
 *
 */
public interface LoginListener {
    /**
     * 请求登录之后回调的方法
     * @param isSuccess 是否登录成功
     */
    void onLoginResult(boolean isSuccess);
}
