/*
 * Single-method callback that receives the patient the user selected.
 */
package com.dallavan.blfy.callback;

import androidx.annotation.NonNull;

import com.dallavan.blfy.model.BlfyPatientVo;

/**
 * 选择患者
 */
public interface PatientCallback {

    void onPatientSelected(@NonNull BlfyPatientVo vo);

}
