package com.dallavan.checkappointment.a.c;

import com.dallavan.checkappointment.model.PatientInfoVo;

/**
 * 获取用户的回调
 *
 */
public interface PatientListener {
    /**
     * 获取用户信息之后调用的回调
     * @param patient 患者信息
     */
    void onPatientLoaded(PatientInfoVo patient);
}
