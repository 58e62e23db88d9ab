/*
 * Links the app's login user and family members to the discharge medication module. initSdk sets
 * the module's base URL, user type and enabled flag, then initialises it. setupSession passes in
 * the token, sn, the current patient and three callbacks: the organization comes from the login
 * user, the patient picker opens the family change screen, and the refresher resets
 * AppConfig.familyType. The member picked on that screen comes back through updatePatient, which
 * converts it and hands it to the listener kept by the picker.
 */
package com.dallavan.hlwyy.pub.helper;

import android.app.Application;
import android.text.TextUtils;

import com.alibaba.android.arouter.launcher.ARouter;
import com.dallavan.common.AppConfig;
import com.dallavan.common.model.FamilyVo;
import com.dallavan.common.model.LoginUserVo;
import com.dallavan.common.util.UrlConfig;
import com.dallavan.dischargemedication.config.DischargeConfig;
import com.dallavan.dischargemedication.config.UserType;
import com.dallavan.dischargemedication.callback.Refreshable;
import com.dallavan.dischargemedication.callback.organization.BaseOrganizationProvider;
import com.dallavan.dischargemedication.callback.patient.PatientListener;
import com.dallavan.dischargemedication.callback.patient.PatientSource;
import com.dallavan.dischargemedication.model.OrganizationInfoVo;
import com.dallavan.dischargemedication.model.PatientInfoVo;

public class DischargeMedicationHelper {
    /**
     * Set by choosePatient and never cleared. Until the module asks for a patient, it is null and
     * updatePatient does nothing. After that, every updatePatient call reaches the same listener.
     */
    private static PatientListener patientCallback;
    public static void updatePatient(FamilyVo family){
        PatientInfoVo patientInfo = toPatientInfo(family);
        if(patientCallback != null){
            patientCallback.onPatientChanged(patientInfo);
        }
    }

    public static void initSdk(Application application){
        // The module's base URL is the service URL plus "/api/".
        DischargeConfig.setBaseUrl(UrlConfig.getBaseServiceUrl() + "/api/");
        DischargeConfig.setUserType(UserType.HWLYY);
        DischargeConfig.setEnabled(true);
        DischargeConfig.setUserTypeCode("");
        DischargeConfig.init(application);
    }

    public static void setupSession(LoginUserVo user, FamilyVo family){
            DischargeConfig.setToken(user.token);
            DischargeConfig.setSn(user.sn);
            if(family != null){
                DischargeConfig.setPatient(toPatientInfo(family));
            }else{
                // Passing a null family clears any patient set by an earlier session.
                DischargeConfig.setPatient(null);
            }
            // The anonymous providers capture user, so getOrganization builds a fresh
            // OrganizationInfoVo from that user on each call.
            DischargeConfig.getInstance()
                    .setOrganizationProvider(new BaseOrganizationProvider() {
                        @Override
                        public OrganizationInfoVo getOrganization() {
                            OrganizationInfoVo organization = new OrganizationInfoVo();
                            organization.setOrgCode(user.getHospitalCode());
                            organization.setOrgName(user.title);
                            organization.setLongitude(user.longitude);
                            organization.setLatitude(user.latitude);
                            return organization;
                        }
                    })
                    .setPatientSource(new PatientSource() {
                        @Override
                        public void choosePatient(PatientListener callback) {
                            patientCallback = callback;
                            ARouter.getInstance().build("/family/ChangeFamilyActivity").withBoolean("isNeedToSelectCard",false).navigation();
                        }
                    })
                    .setRefresher(new Refreshable() {
                        @Override
                        public void refresh() {
                            // Sets the shared AppConfig.familyType to 0, whereas
                            // HealthCardHelper's family loader sets it to 5.
                            AppConfig.familyType = 0;
                        }
                    });
    }


    public static void setupSessionAndOpen(LoginUserVo user, FamilyVo family,String target){
        setupSession(user,family);
        // A null target only sets up the session and navigates nowhere.
        if(target != null){
            ARouter.getInstance().build(target).navigation();
        }
    }


    private static PatientInfoVo toPatientInfo(FamilyVo family) {
        PatientInfoVo patientInfo = new PatientInfoVo();
        patientInfo.setPatientName(family.realname);
        // An empty or null cardtype becomes 0; otherwise it is parsed, so "2" gives 2.
        // Integer.parseInt throws NumberFormatException on a non-numeric value.
        patientInfo.setPatientIdCardType(TextUtils.isEmpty(family.cardtype) ? 0 : Integer.parseInt(family.cardtype));
        patientInfo.setPatientIdCardNumber(family.idcard);
        patientInfo.setPatientCode(family.patientcode);
        return patientInfo;
    }
}
