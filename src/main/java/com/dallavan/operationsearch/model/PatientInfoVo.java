/*
 * Holds one patient's name, ID card type and number, and patient code in private fields behind
 * setters. Name and card details also have getters.
 */
package com.dallavan.operationsearch.model;

/**
 * 就诊人信息
 */
public class PatientInfoVo {
    //姓名
    private String patientName;
    //证件类型
    private String patientIdCardType;
    //证件号码
    private String patientIdCardNumber;
    //患者编号
    private String patientCodeList;

    public String getPatientName() {
        return patientName;
    }

    public void setPatientName(String patientName) {
        this.patientName = patientName;
    }

    public String getPatientIdCardType() {
        return patientIdCardType;
    }

    public void setPatientIdCardType(String patientIdCardType) {
        this.patientIdCardType = patientIdCardType;
    }

    public String getPatientIdCardNumber() {
        return patientIdCardNumber;
    }

    public void setPatientIdCardNumber(String patientIdCardNumber) {
        this.patientIdCardNumber = patientIdCardNumber;
    }

    /**
     * The patient code is a single String and can only be set here.
     */
    public void setPatientCodeList(String patientCodeList) {
        this.patientCodeList = patientCodeList;
    }
}
