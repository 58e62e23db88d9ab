package com.dallavan.dischargemedication.callback.patient;

/**
 * Registered via DischargeConfig.setPatientSource; opens the patient picker and tells the
 * listener which patient was chosen.
 */
public interface PatientSource {
    void choosePatient(PatientListener listener);
}
