/*
 * Order body for CYJS payments, naming the patient and the in-hospital record.
 */
package com.dallavan.paylib.model.pay;

/**
 * 出院结算
 */
public class CYJSBodyVo extends PayBodyVo {
    public String patientCode;
    public String inHospitalRecordNumber;
}
