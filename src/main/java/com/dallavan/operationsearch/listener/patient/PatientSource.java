package com.dallavan.operationsearch.listener.patient;

/**
 * 病人信息获取方式
 */
public interface PatientSource {
    /**
     * 选择病人
     *
     * @param listener 病人监听源
     */
    void choosePatient(PatientListener listener);
}
