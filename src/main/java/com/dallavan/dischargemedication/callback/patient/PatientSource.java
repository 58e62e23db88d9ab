package com.dallavan.dischargemedication.callback.patient;

/**
 * Registered via DischargeConfig.setPatientSource; accepts listeners for patient changes.
 */
public interface PatientSource {
    void addListener(PatientListener listener);
}
