/*
 * Holds the patient's identity details and turns the numeric card type into its label.
 */
package com.dallavan.blfy.model;

import com.dallavan.baselib.util.AppContext;
import com.dallavan.blfy.R;

/**
 * The patient a copy application is made for.
 */
public class BlfyPatientVo {
    public String patientName;
    public int patientIdentityCardType;
    public String patientIdentityCardNumber;
    public String patientTelephone;

    public String getCertificateTypeStr() {
        String[] types = AppContext.getContext().getResources().getStringArray(R.array.certificate_type_array_02);
        // The type is 1-based: 1 reads types[0], while 0, negatives or values past the array
        // length give an empty string.
        return patientIdentityCardType >= 1 && patientIdentityCardType <= types.length ? types[patientIdentityCardType - 1] : "";
    }
}
