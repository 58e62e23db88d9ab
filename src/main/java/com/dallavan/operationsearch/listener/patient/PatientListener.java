package com.dallavan.operationsearch.listener.patient;

import com.dallavan.operationsearch.model.PatientInfoVo;

/**
 * 病人监听源
 */
public interface PatientListener {

    /**
     * 病人信息回调
     *
     * @param patientInfoVo 病人信息
     */
    void onPatientLoaded(PatientInfoVo patientInfoVo);
}
