/*
 * Builds web service page addresses by packing each page's inputs into one JSON object or map,
 * serialized with fastjson, and passing it as a single query value, usually named sparamstr. Some
 * pages use a fixed host and the rest UrlConfig's common mobile URL. Several methods read the
 * logged-in user from UserSession, and getExamAppointUrl also reads the cached selected family
 * member.
 */
package com.dallavan.common.util.h5url;

import android.app.Activity;
import android.os.Build;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dallavan.baselib.utils.AppInfo;
import com.dallavan.baselib.util.CacheManager;
import com.dallavan.baselib.utils.DeviceUtil;
import com.dallavan.common.UserSession;
import com.dallavan.common.model.FamilyVo;
import com.dallavan.common.util.SimOperatorHelper;
import com.dallavan.common.util.UrlConfig;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class H5ServiceUrls {
    /**
     * patientType is stored as a JSON number, while the other values are strings.
     */
    public static String getCheckAppointUrl(String hospitalCode, String idCardType, String idCard, int patientType) {
        JSONObject sparam = new JSONObject();
        sparam.put("source", "2");
        sparam.put("bussType", "HOL");
        sparam.put("hospitalCode", hospitalCode);//机构Code
        sparam.put("patientIdentityCardType", idCardType);//证件类型
        sparam.put("patientIdentityCardNumber", idCard);//证件号
        sparam.put("patientType", patientType);//患者类型
        String idCardParam = sparam.toJSONString();
        // URLEncoder applies form encoding, so {"a":"b c"} becomes %7B%22a%22%3A%22b+c%22%7D.
        return "https://care.example/common-mobile-dist/#/checkAppoint/index?sparamstr=" + URLEncoder.encode(idCardParam);
    }

    public static String getExamAppointUrl() {
        // The cached member is dereferenced directly, so one must have been cached under
        // "SelectedFamilyVo" before this is called.
        FamilyVo familyVo = CacheManager.getInstance().get("SelectedFamilyVo", FamilyVo.class);
        JSONObject sparam = new JSONObject();
        sparam.put("bussType", "HOL");
        sparam.put("visitOrganization", UserSession.getLoginUser().getHospitalCode());//机构Code
        sparam.put("visitOrganizationName", UserSession.getLoginUser().title);//机构名称
        sparam.put("idCardCode", familyVo.cardtype);//证件类型
        sparam.put("idCard", familyVo.idcard);//证件号
        sparam.put("medicalCardType", familyVo.patientMedicalCardType);//医保卡类型
        sparam.put("medicalCardId", familyVo.patientMedicalCardNumber);//医保卡号
        String myOrgListParam = sparam.toJSONString();
        return "https://care.example/common-mobile-dist/#/examAppoint/index?sparamstr=" + URLEncoder.encode(myOrgListParam);

    }

    public static String getExamAppointDetailUrl(String visitOrganization, String idCardCode, String idCard, String medicalCardType, String medicalCardId, String appointsNo) {
        JSONObject sparam = new JSONObject();
        sparam.put("visitOrganization", visitOrganization);//机构Code
        sparam.put("idCardCode", idCardCode);//证件类型
        sparam.put("idCard", idCard);//证件号
        sparam.put("medicalCardType", medicalCardType);//医保卡类型
        sparam.put("medicalCardId", medicalCardId);//医保卡号
        sparam.put("appointsNo", appointsNo);//预约单号
        String myOrgListParam = sparam.toJSONString();
        // This page takes its JSON under sparam, not sparamstr, with actionStatus fixed at 3.
        return "https://care.example/common-mobile-dist/#/examAppoint/examAppointDetail?actionStatus=3&sparam=" + URLEncoder.encode(myOrgListParam);

    }

    public static String getMyIndexUrl(Activity context) {
        // Collects user, device and app details; a HashMap leaves the JSON key order to its
        // iteration order.
        Map<String, Object> params = new HashMap<>();
        params.put("organizationId", UserSession.getLoginUser().getHospitalCode());
        params.put("organizationName", UserSession.getLoginUser().title);
        params.put("from", "app");
        params.put("phoneNo", UserSession.getLoginUser().mobile);
        params.put("userId", UserSession.getLoginUser().id);
        params.put("bussType", "HOL");
        params.put("userName", UserSession.getLoginUser().realname);
        params.put("roleType", "1");
        // Gives "99" when there is no SIM or the operator code is not listed.
        params.put("operators", SimOperatorHelper.getOperatorType(context));
        //获取手机系统信息
        String phoneVerson = "" + Build.MODEL + ", Android V:" + Build.VERSION.RELEASE;
        params.put("osVersion", phoneVerson);//手机系统信息
        //获取app版本号
        String versionCode = "APP:" + AppInfo.getVersion(context);
        params.put("appVersion", versionCode);//app版本号
        params.put("deviceUniqueCode", DeviceUtil.getDeviceId(context));
        return "https://care.example/common-mobile-dist/#/callback/myIndex?sparamstr=" + URLEncoder.encode(JSON.toJSONString(params));

    }

    public static String getMessageUrl(String patientSurveyId) {
        JSONObject messageParam = new JSONObject();
        messageParam.put("patientSurveyId", patientSurveyId);
        String messageParams = messageParam.toJSONString();
        return "https://care.example/common-mobile-dist/#/message?sparamstr=" + URLEncoder.encode(messageParams);

    }

    public static String getPassportUrl() {
        Map<String, Object> params = new HashMap<>();
        params.put("userId", UserSession.getLoginUser().id);
        params.put("bussType", "HOL");
        return UrlConfig.getCommonMobileUrl() + "/#/electronicPassportPatient?sparamstr=" + JSON.toJSONString(params);
    }

    public static String getPassportViewUrl(String accompanyId) {
        return UrlConfig.getCommonMobileUrl() + "/#/electronicPassportPatient/passportView?accompanyId=" + accompanyId;
    }

    public static String getInvoiceUrl() {
        Map<String, Object> params = new HashMap<>();
        params.put("userId", UserSession.getLoginUser().id);
        params.put("bussType", "HOL");
        return UrlConfig.getCommonMobileUrl() + "/#/electronicInvoice/myInvoice?sparamstr=" + JSON.toJSONString(params);
    }

    public static String getFlowInvestigationUrl(int type, FamilyVo vo) {
        // familyId comes from the passed member, while userId is always the logged-in user.
        Map<String, Object> params = new HashMap<>();
        params.put("userId", UserSession.getLoginUser().id);
        params.put("bussType", "HOL");
        params.put("enterType", type);
        params.put("familyId", vo.id);
        // Only enterType 1 adds the member's id card and name plus the logged-in user as
        // investigator; any other type sends just the four base fields.
        if (type == 1) {
            params.put("userIdCard", vo.idcard);
            params.put("userName", vo.realname);
            params.put("investigatorId", UserSession.getLoginUser().id);
            params.put("investigatorName", UserSession.getLoginUser().realname);
        }
        return UrlConfig.getCommonMobileUrl() + "/#/flowInvestigation?sparamstr=" + JSON.toJSONString(params);
    }

    public static String getSlowDiseaseUrl(int familyId) {
        Map<String, Object> params = new HashMap<>();
        params.put("bussType", "HOL");
        params.put("userId", UserSession.getLoginUser().id);
        params.put("familyId", familyId);
        return UrlConfig.getCommonMobileUrl() + "/#/slowDiseaseManagement?sparamstr=" + JSON.toJSONString(params);
    }

    public static String getApplicationGroupUrl(String orgId, String orgCode, String doctorId, String doctorCode, String queryType) {
        Map<String, Object> params = new HashMap<>();
        params.put("bussType", "HOL");
        params.put("userId", UserSession.getLoginUser().id);
        // mpiId is filled with the same logged-in user id as userId.
        params.put("mpiId", UserSession.getLoginUser().id);
        params.put("orgId", orgId);
        params.put("orgCode", orgCode);
        params.put("doctorId", doctorId);
        params.put("doctorCode", doctorCode);
        params.put("queryType", queryType);
        return UrlConfig.getCommonMobileUrl() + "/#/slowDiseaseManagement/ApplicationGroup?sparamstr=" + URLEncoder.encode(JSON.toJSONString(params));
    }

}
