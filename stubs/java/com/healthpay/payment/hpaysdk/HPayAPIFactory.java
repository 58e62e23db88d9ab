package com.healthpay.payment.hpaysdk;

import com.healthpay.payment.hpaysdk.interfaces.HPayResultListener;

/**
 * Stand-in for the health-pay SDK (com.healthpay.payment, served by no registry). No payment can
 * be made here, so every payment answers unpaid ("1002"); only a test may set the answer of the
 * next payment with {@link #setNextResultForTest}.
 */
public class HPayAPIFactory {

    private static String nextCode;
    private static String nextMsg;

    public static HPayAPI createHPayApi(String developerId, String appPayUrl) {
        return (context, sign, encryptData, listener) -> answer(listener);
    }

    private static synchronized void answer(HPayResultListener listener) {
        String code = nextCode != null ? nextCode : "1002";
        String msg = nextCode != null ? nextMsg : "支付未完成";
        nextCode = null;
        nextMsg = null;
        listener.result(code, msg);
    }

    /**
     * Test only: the answer of the next payment.
     */
    public static synchronized void setNextResultForTest(String code, String msg) {
        nextCode = code;
        nextMsg = msg;
    }
}
