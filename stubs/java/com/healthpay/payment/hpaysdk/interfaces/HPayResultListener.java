package com.healthpay.payment.hpaysdk.interfaces;

/**
 * Stand-in for the health-pay SDK (com.healthpay.payment, served by no registry): the result
 * callback of a payment; code "1001" means paid.
 */
public interface HPayResultListener {

    void result(String code, String resultMsg);
}
