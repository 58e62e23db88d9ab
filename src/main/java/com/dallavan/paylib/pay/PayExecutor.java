package com.dallavan.paylib.pay;

import androidx.annotation.Nullable;

import com.dallavan.paylib.callback.PayCallback;
import com.dallavan.paylib.callback.PayResultListener;

/**
 * 支付行为的包装类
 *
 */

public interface PayExecutor {

    /**
     * @param amount     支付金额
     * @param hPayResultListener 支付结果回调监听
     * @param listener   回调监听
     */
    void doPay(double amount, @Nullable PayResultListener hPayResultListener, PayCallback listener);
}
