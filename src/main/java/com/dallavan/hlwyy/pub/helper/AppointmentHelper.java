/*
 * Connects the appointment SDK to this app. init sets fixed config values and then plugs in
 * callbacks. The organization comes from the logged-in user, patient choice and payment open app
 * screens, and distance comes from the map utility. The SDK's listeners are stored in static
 * fields when it asks for a patient or payment; the app later calls setPatient or notifyPayResult
 * to answer through them. awaitingPayResult is true from a payment request until the SDK exits.
 */
package com.dallavan.hlwyy.pub.helper;

import android.app.Application;

import com.alibaba.android.arouter.launcher.ARouter;
import com.dallavan.checkappointment.a.SimpleCallback;
import com.dallavan.checkappointment.a.a.DistanceCalculator;
import com.dallavan.checkappointment.a.b.OrganizationCallback;
import com.dallavan.checkappointment.a.b.OrganizationProvider;
import com.dallavan.checkappointment.a.c.PatientRequester;
import com.dallavan.checkappointment.a.d.LoginRequester;
import com.dallavan.checkappointment.c.CheckAppointConfig;
import com.dallavan.checkappointment.c.UserType;
import com.dallavan.checkappointment.a.d.LoginListener;
import com.dallavan.checkappointment.a.c.PatientListener;
import com.dallavan.checkappointment.model.OrganizationInfoVo;
import com.dallavan.checkappointment.model.PatientInfoVo;
import com.dallavan.common.AppConfig;
import com.dallavan.common.UserSession;
import com.dallavan.common.model.FamilyVo;
import com.dallavan.common.model.LoginUserVo;
import com.dallavan.common.util.UrlConfig;
import com.dallavan.map_baidu.LocationDistanceUtil;

public class AppointmentHelper {
    /**
     * Set to true when the SDK asks for payment and to false in the exit callback, so other code
     * can tell a payment flow is open.
     */
    public static boolean awaitingPayResult;

    /**
     * Holds only the latest listener; each patient request replaces the previous one.
     */
    private static PatientListener patientInfoListener;

    /**
     * Holds only the latest payment listener; it is replaced by each payment request.
     */
    private static LoginListener payResultListener;

    /**
     * 选择的就诊人信息
     *
     * @param familyVo 就诊人信息
     */
    public static void setPatient(FamilyVo familyVo) {
        // The conversion runs even when no listener is waiting, and the result is then discarded.
        PatientInfoVo patientInfo = toPatientInfo(familyVo);
        if (patientInfoListener != null) {
            patientInfoListener.onPatientLoaded(patientInfo);
        }
    }

    /**
     * 将支付结果通知给监听器
     *
     * @param paid 是否支付成功
     */
    public static void notifyPayResult(boolean paid) {
        // Has no effect unless the SDK has asked for payment since init.
        if (payResultListener != null) {
            payResultListener.onPayResult(paid);
        }
    }

    /**
     * 初始化预约sdk
     *
     * @param application 上下文
     */
    public static void init(Application application) {
        // The SDK base URL is the service root plus "/api/".
        CheckAppointConfig.setBaseUrl(UrlConfig.getBaseServiceUrl() + "/api/");
        CheckAppointConfig.setUserType(UserType.HWLYY);
        CheckAppointConfig.setDebugMode(true);
        CheckAppointConfig.setUtype("");
        CheckAppointConfig.setServiceId("");
        CheckAppointConfig.setWxAppId("");
        // The static setters above come before init, and the providers are attached only after
        // init has run.
        CheckAppointConfig.init(application);
        CheckAppointConfig.getInstance()
                .setOrganizationProvider(new OrganizationProvider() {
                    @Override
                    public void chooseOrganization(OrganizationCallback listener) {
                        // the organization is the login user's hospital: there is none to choose
                    }

                    @Override
                    public OrganizationInfoVo getSelectedOrganization() {
                        // There is nothing to choose, so the selected organization is always the
                        // default one.
                        return getDefaultOrganization();
                    }

                    @Override
                    public OrganizationInfoVo getDefaultOrganization() {
                        // A user must be logged in; the hospital code, title and coordinates are
                        // read from that user.
                        LoginUserVo user = UserSession.getLoginUser();
                        OrganizationInfoVo orgInfo = new OrganizationInfoVo();
                        orgInfo.setOrgCode(user.getHospitalCode());
                        orgInfo.setOrgName(user.title);
                        orgInfo.setLongitude(user.longitude);
                        orgInfo.setLatitude(user.latitude);
                        return orgInfo;
                    }
                })
                .setPatientRequester(new PatientRequester() {
                    @Override
                    public void requestPatient(PatientListener listener) {
                        patientInfoListener = listener;
                        // Marks the family screen as opened for this flow before navigating there.
                        AppConfig.familyType = 1;
                        ARouter.getInstance().build("/family/ChangeFamilyActivity")
                                .withBoolean("isNeedToSelectCard", false)
                                .navigation();
                    }
                })
                .setLoginRequester(new LoginRequester() {
                    @Override
                    public void requestPayment(LoginListener listener, String paymentPage) {
                        payResultListener = listener;
                        awaitingPayResult = true;
                        ARouter.getInstance().build("/pay/PayHomeActivity")
                                .withBoolean("isCloud", "2".equals(paymentPage))
                                .navigation();
                    }
                })
                .setDistanceCalculator(new DistanceCalculator() {
                    @Override
                    public long computeDistance(double oLat, double oLon) {
                        // Distance from the current location to the given coordinates, as computed
                        // by the map utility.
                        return LocationDistanceUtil.create().distanceToTarget(oLat, oLon);
                    }
                })
                .setExitCallback(new SimpleCallback() {
                    @Override
                    public void onExit() {
                        // Ends the payment-waiting state when the user leaves the SDK.
                        awaitingPayResult = false;
                    }
                });
    }

    /**
     * Copies only the name, ID card type and ID card number.
     */
    private static PatientInfoVo toPatientInfo(FamilyVo familyVo) {
        PatientInfoVo patientInfoVo = new PatientInfoVo();
        patientInfoVo.setPatientName(familyVo.getName());
        patientInfoVo.setPatientIdCardType(familyVo.cardtype);
        patientInfoVo.setPatientIdCardNumber(familyVo.idcard);
        return patientInfoVo;
    }
}
