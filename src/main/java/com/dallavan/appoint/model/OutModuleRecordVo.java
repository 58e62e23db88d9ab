/*
 * Holds the patient, doctor, department, time and order number of an appointment. It also joins
 * the patient's name and card number for display.
 */
package com.dallavan.appoint.model;

import android.text.TextUtils;

/**
 * An appointment handed over from another module as JSON.
 */
public class OutModuleRecordVo {
    public String patientName;
    public String patientMedicalCardNumber;
    public String doctorName;
    public String departmentName;
    public String appointTime;
    public String hisOrderNumber;

    /**
     * A null or empty card number returns the name alone; otherwise the result is "name(card)".
     */
    public String getNameCardStr() {
        if (TextUtils.isEmpty(patientMedicalCardNumber))
            return patientName;

        return patientName + "(" + patientMedicalCardNumber + ")";
    }
}
