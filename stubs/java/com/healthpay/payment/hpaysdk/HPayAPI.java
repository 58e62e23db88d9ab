package com.healthpay.payment.hpaysdk;

import android.content.Context;

import com.healthpay.payment.hpaysdk.interfaces.HPayResultListener;

/**
 * Stand-in for the health-pay SDK (com.healthpay.payment, served by no registry): the payment API
 * of one merchant.
 */
public interface HPayAPI {

    void doPay(Context context, String sign, String encryptData, HPayResultListener listener);
}
