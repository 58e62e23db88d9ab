/*
 * Connects the app's login and family records to the operation-search module through the static
 * OperationConfig. initSdk sets the service base URL and the fixed module settings, then calls
 * init. login pushes the user's token, serial and hospital code, plus the current patient. It also
 * registers three callbacks: a default organization built from the user, a patient picker that
 * opens the family-change screen, and an exit hook. The picker keeps the module's listener in a
 * static field, and selectPatient later sends the chosen family member back through it.
 */
package com.dallavan.hlwyy.pub.helper;

import android.app.Application;

import com.alibaba.android.arouter.launcher.ARouter;
import com.dallavan.common.AppConfig;
import com.dallavan.common.GlobalState;
import com.dallavan.common.model.FamilyVo;
import com.dallavan.common.model.LoginUserVo;
import com.dallavan.common.util.UrlConfig;
import com.dallavan.operationsearch.listener.organization.EmptyOrganizationSource;
import com.dallavan.operationsearch.listener.ActionListener;
import com.dallavan.operationsearch.listener.patient.PatientListener;
import com.dallavan.operationsearch.listener.patient.PatientSource;
import com.dallavan.operationsearch.config.OperationConfig;
import com.dallavan.operationsearch.config.UserType;
import com.dallavan.operationsearch.model.OrganizationInfoVo;
import com.dallavan.operationsearch.model.PatientInfoVo;

/**
 * 手术查询模块帮助类
 */
public class OperationSearchHelper {
    /**
     * Set by the most recent choosePatient call and replaced on each later one; nothing here
     * clears it, so selectPatient reports to whichever listener asked last, and to none before the
     * first request.
     */
    private static PatientListener listener;

    /**
     * 将选中的家人回传给手术查询模块
     */
    public static void selectPatient(FamilyVo family) {
        // The conversion runs even when no listener is waiting, and family must be non-null
        // because toPatientInfo reads its fields directly.
        PatientInfoVo patientInfo = toPatientInfo(family);
        if (listener != null) {
            listener.onPatientLoaded(patientInfo);
        }
    }

    public static void initSdk(Application application) {
        // The module's base URL is the shared service URL with "/api/" appended.
        OperationConfig.setBaseUrl(UrlConfig.getBaseServiceUrl() + "/api/");
        OperationConfig.setUserType(UserType.HWLYY);
        OperationConfig.setEnabled(true);
        OperationConfig.setUtype("");
        OperationConfig.setOrgCode("");
        OperationConfig.setWxAppId("");
        // init comes after every setter, so the module starts with these values already in place.
        OperationConfig.init(application);
    }

    public static void login(LoginUserVo user, FamilyVo family) {
        // user must be non-null; its fields are read directly here and again later inside the
        // organization callback.
        OperationConfig.setToken(user.token);
        OperationConfig.setZhenquGuide(AppConfig.guideEnabled);
        OperationConfig.setSn(user.sn);
        OperationConfig.setHospitalCode(user.getHospitalCode());
        // A null family clears any patient left from an earlier login instead of keeping it.
        if (family != null) {
            OperationConfig.setPatient(toPatientInfo(family));
        } else {
            OperationConfig.setPatient(null);
        }
        OperationConfig.getInstance()
                .setOrganizationSource(new EmptyOrganizationSource() {
                    @Override
                    public OrganizationInfoVo getDefaultOrganization() {
                        // Built anew each time the module asks, from the captured user, so it
                        // reflects that object's fields at call time.
                        OrganizationInfoVo orgInfo = new OrganizationInfoVo();
                        orgInfo.setOrgCode(user.getHospitalCode());
                        orgInfo.setOrgName(user.title);
                        orgInfo.setLongitude(user.longitude);
                        orgInfo.setLatitude(user.latitude);
                        return orgInfo;
                    }
                })
                .setPatientSource(new PatientSource() {
                    @Override
                    public void choosePatient(PatientListener l) {
                        // The listener is stored before navigating, so the family screen's choice
                        // can reach it later through selectPatient.
                        listener = l;
                        ARouter.getInstance().build("/family/ChangeFamilyActivity")
                                .withBoolean("isNeedToSelectCard", false)
                                .navigation();
                    }
                })
                .setExitListener(new ActionListener() {
                    @Override
                    public void onExit() {
                        // Resets the shared flag to 0 when the module reports an exit.
                        GlobalState.operationFlag = 0;
                    }
                });
    }

    public static void loginAndOpen(LoginUserVo user, FamilyVo family, String homePath) {
        // login runs first so the module already has the token and callbacks when the home route
        // opens; a null homePath only logs in.
        login(user, family);
        if (homePath != null) {
            ARouter.getInstance().build(homePath).navigation();
        }
    }

    /**
     * 将家人信息转换为就诊人信息
     */
    private static PatientInfoVo toPatientInfo(FamilyVo family) {
        // Copies name, card type, ID number and the patient code list from the family record into
        // a new module patient object.
        PatientInfoVo patientInfo = new PatientInfoVo();
        patientInfo.setPatientName(family.getName());
        patientInfo.setPatientIdCardType(family.cardtype);
        patientInfo.setPatientIdCardNumber(family.idcard);
        patientInfo.setPatientCodeList(family.patientcode);
        return patientInfo;
    }
}
