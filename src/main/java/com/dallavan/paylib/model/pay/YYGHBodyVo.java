/*
 * Carries hisOrderNumber, paymentBudgetNumber, outpatientType and patientCode for a YYGH order.
 */
package com.dallavan.paylib.model.pay;

/**
 * 预约挂号
 */
public class YYGHBodyVo extends PayBodyVo {
    public String hisOrderNumber;
    public String paymentBudgetNumber;
    public String outpatientType;
    public String patientCode;
}
