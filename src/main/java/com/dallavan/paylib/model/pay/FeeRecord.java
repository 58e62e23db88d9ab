/*
 * One fee item inside ZJZFBodyVo.feeRecords: its number plus the fee type's code and name.
 */
package com.dallavan.paylib.model.pay;

/**
 * 诊间支付的费用单
 */
public class FeeRecord {
    public String feeNo;
    public String feeTypeCode;
    public String feeTypeName;
}
