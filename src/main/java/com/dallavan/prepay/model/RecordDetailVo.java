/*
 * One prepaid-deposit payment: channel, time string and amount, with getters only for channel and
 * time.
 */
package com.dallavan.prepay.model;

/**
 * 单笔预交金缴费
 */
public class RecordDetailVo {
    public String payChannel;
    public String payTime;
    public double payAmount;

    public String getPayChannel() {
        return payChannel;
    }

    public String getPayTime() {
        return payTime;
    }
}
