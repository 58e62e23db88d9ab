/*
 * Plain holder of a channel outcome: a success flag plus a message to show.
 */
package com.dallavan.paylib.model;

/**
 * 支付渠道的支付结果
 */
public class FinalPayResult {
    public boolean isSucceed;
    public String resultMsg;
}
