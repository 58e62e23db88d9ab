package com.dallavan.checkappointment.a.c;

/**
 * 获取用户信息的接口
 *
 */
public interface PatientRequester {
    /**
     * 获取用户信息的方法
     * @param listener  返回的监听实体
     */
    void requestPatient(PatientListener listener);
}
