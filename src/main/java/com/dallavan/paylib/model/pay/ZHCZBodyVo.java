/*
 * Order body for ZHCZ payments; it needs only the patientCode.
 */
package com.dallavan.paylib.model.pay;

/**
 * 账户充值
 */
public class ZHCZBodyVo extends PayBodyVo {
    public String patientCode;
}
