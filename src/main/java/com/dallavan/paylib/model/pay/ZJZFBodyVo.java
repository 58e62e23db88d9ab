/*
 * Order body for ZJZF payments: patient, invoice and budget numbers, a busType, and the FeeRecord
 * items that are paid together.
 */
package com.dallavan.paylib.model.pay;

import java.util.List;

/**
 * 诊间支付
 */
public class ZJZFBodyVo extends PayBodyVo {
    public String busType;
    public String paymentBudgetNumber;
    public String patientCode;
    public String invoiceNumber;
    public List<FeeRecord> feeRecords;
}
