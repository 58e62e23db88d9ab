package com.dallavan.hlwyy.pub.helper;

import android.app.Application;

import com.dallavan.checkappointment.c.CheckAppointConfig;
import com.dallavan.checkappointment.c.UserType;
import com.dallavan.checkappointment.a.d.LoginListener;
import com.dallavan.checkappointment.a.c.PatientListener;
import com.dallavan.checkappointment.model.PatientInfoVo;
import com.dallavan.common.model.FamilyVo;
import com.dallavan.common.util.UrlConfig;

public class AppointmentHelper {
    public static boolean enabled;

    private static PatientListener patientInfoListener;

    private static LoginListener statusListener;

    /**
     * 选择的就诊人信息
     *
     * @param familyVo 就诊人信息
     */
    public static void setPatient(FamilyVo familyVo) {
        PatientInfoVo patientInfo = toPatientInfo(familyVo);
        if (patientInfoListener != null) {
            patientInfoListener.onPatientLoaded(patientInfo);
        }
    }

    /**
     * 将预约开关状态通知给监听器
     *
     * @param appointmentEnabled 预约开关状态
     */
    public static void setAppointmentEnabled(boolean appointmentEnabled) {
        if (statusListener != null) {
            statusListener.onLoginResult(appointmentEnabled);
        }
    }

    /**
     * 初始化预约sdk
     *
     * @param application 上下文
     */
    public static void init(Application application) {
        CheckAppointConfig.setBaseUrl(UrlConfig.getBaseServiceUrl() + "/api/");
        CheckAppointConfig.setUserType(UserType.HWLYY);
        CheckAppointConfig.setDebugMode(true);
        CheckAppointConfig.setUtype("");
        CheckAppointConfig.setServiceId("");
        CheckAppointConfig.setHospitalName("");
        CheckAppointConfig.init(application);
    }

    private static PatientInfoVo toPatientInfo(FamilyVo familyVo) {
        PatientInfoVo patientInfoVo = new PatientInfoVo();
        patientInfoVo.setPatientName(familyVo.getName());
        patientInfoVo.setPatientIdCardType(familyVo.cardtype);
        patientInfoVo.setPatientIdCardNumber(familyVo.idcard);
        return patientInfoVo;
    }
}
