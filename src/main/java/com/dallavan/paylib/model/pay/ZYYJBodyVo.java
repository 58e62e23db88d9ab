/*
 * Order body for ZYYJ payments, with the same two fields as CYJSBodyVo: patient code and record
 * number.
 */
package com.dallavan.paylib.model.pay;

/**
 * 住院预交
 */
public class ZYYJBodyVo extends PayBodyVo {
    public String patientCode;
    public String inHospitalRecordNumber;
}
