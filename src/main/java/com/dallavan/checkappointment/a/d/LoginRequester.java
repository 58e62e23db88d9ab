package com.dallavan.checkappointment.a.d;

/**
 *  请求登录的接口
 */
public interface LoginRequester {
    /**
     * 请求登录方法
     * @param listener  登录成功回调
     */
    void requestLogin(LoginListener listener, String msgCode);
}
