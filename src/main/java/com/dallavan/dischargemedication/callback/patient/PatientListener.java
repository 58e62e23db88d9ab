/*
 * Single-method callback that is handed a PatientInfoVo when the current patient changes.
 */
package com.dallavan.dischargemedication.callback.patient;

import com.dallavan.dischargemedication.model.PatientInfoVo;

public interface PatientListener {
    void onPatientChanged(PatientInfoVo patientInfoVo);
}
