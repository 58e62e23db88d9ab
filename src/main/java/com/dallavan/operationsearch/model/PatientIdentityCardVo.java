package com.dallavan.operationsearch.model;

/**
 * 手术查询请求中的就诊人证件
 */
public class PatientIdentityCardVo {
    //证件号码
    public String patientIdentityCardNumber;
    //证件类型
    public String patientIdentityCardType;
}
