/*
 * Carries a patient's name, ID card type and number, and patient code; only the card type and
 * number can be read back.
 */
package com.dallavan.dischargemedication.model;

/**
 * Patient handed to the module by the host (DischargeConfig.setPatient, PatientListener).
 */
public class PatientInfoVo {

    private String patientName;
    /**
     * A numeric card type code, which reads 0 if it was never set because the field is a primitive
     * int.
     */
    private int patientIdCardType;
    private String patientIdCardNumber;
    private String patientCode;

    public void setPatientName(String patientName) {
        this.patientName = patientName;
    }

    public int getPatientIdCardType() {
        return patientIdCardType;
    }

    public void setPatientIdCardType(int patientIdCardType) {
        this.patientIdCardType = patientIdCardType;
    }

    public String getPatientIdCardNumber() {
        return patientIdCardNumber;
    }

    public void setPatientIdCardNumber(String patientIdCardNumber) {
        this.patientIdCardNumber = patientIdCardNumber;
    }

    public void setPatientCode(String patientCode) {
        this.patientCode = patientCode;
    }
}
