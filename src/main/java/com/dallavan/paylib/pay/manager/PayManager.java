/*
 * Entry points of the pay module. init hands the Application to WxPayClient, which needs it
 * because execute creates the WeChat API from it; release detaches that API.
 */
package com.dallavan.paylib.pay.manager;

import android.app.Application;

import com.dallavan.paylib.pay.wx.WxPayClient;

/**
 * 支付模块的初始化与释放（微信支付客户端）
 */
public class PayManager {

    private static final PayManager instance = new PayManager();

    public static void init(Application application) {
        WxPayClient.init(application);
    }

    public static PayManager getInstance() {
        return instance;
    }

    public void release() {
        WxPayClient.getInstance().release();
    }
}
