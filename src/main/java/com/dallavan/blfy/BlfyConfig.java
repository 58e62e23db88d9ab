/*
 * Keeps one shared store of settings for the module: hospital type and identity, server base URL,
 * user details and credentials, the current patient and address, and a set of callbacks. Each
 * value is read and written through plain getters and setters on the instance from getInstance.
 * Nothing is reset or cleared here, so a value stays until it is set again. Because the callback
 * fields hold references, any object set into them stays reachable for as long as the instance
 * does.
 */
package com.dallavan.blfy;

import androidx.annotation.NonNull;

import com.dallavan.blfy.listener.ActionCallback;
import com.dallavan.blfy.listener.ChannelErrorCallback;
import com.dallavan.blfy.listener.OnSelectHospListener;
import com.dallavan.blfy.listener.OrderCallback;
import com.dallavan.blfy.listener.PayResultCallback;
import com.dallavan.blfy.listener.ReceiptCallback;
import com.dallavan.blfy.listener.VoidCallback;
import com.dallavan.blfy.callback.AddressCallback;
import com.dallavan.blfy.callback.PatientCallback;
import com.dallavan.blfy.model.BlfyAddressVo;
import com.dallavan.blfy.model.BlfyPatientVo;

/**
 * Process-wide holder for hospital, user and callback settings. Most setters return this
 * so calls can be chained, but setPatientCallback, setAddressCallback and setOnLoginOutListener
 * return void and end a chain.
 */
public class BlfyConfig {

    /**
     * Created on the first getInstance call and kept in this static field from then on.
     */
    private static BlfyConfig instance;

    /**
     * Stays HLWYY until setHospitalType is called. enabled starts as false.
     */
    private HospitalType hospitalType = HospitalType.HLWYY;
    private boolean enabled;
    private String commonQuestionPath;
    private String costInstructionPath;

    private String baseUrl;
    private String packageName;
    private String hospitalCode;
    private String hospitalName;

    private String sn;
    private String moduleId;
    private String token;
    private String userName;
    private String mobile;


    /**
     * setPatient and setAddress keep the caller's own object, not a copy, so later changes the
     * caller makes to it show up through getPatient and getAddress.
     */
    private BlfyPatientVo patient;
    private BlfyAddressVo address;


    private ReceiptCallback patientPicker;
    private OrderCallback addressPicker;
    private PatientCallback patientCallback;
    private AddressCallback addressCallback;
    private PayResultCallback queryCallback;
    private VoidCallback loginOutListener;//登录异常监听
    private ActionCallback exitCallback;
    private ChannelErrorCallback reportCallback;//获取渠道异常信息
    private OnSelectHospListener onSelectHospListener;

    /**
     * Private, so code outside this class can only reach the instance through getInstance.
     */
    private BlfyConfig() {
    }

    /**
     * The first null check lets calls after creation skip the lock. The second one, inside the
     * lock, makes sure that two threads which both saw null still create only one instance.
     */
    public static BlfyConfig getInstance() {
        if (instance == null) {
            synchronized (BlfyConfig.class) {
                if (instance == null) {
                    instance = new BlfyConfig();
                }
            }
        }
        return instance;
    }

    public BlfyConfig setHospitalType(HospitalType hospitalType) {
        this.hospitalType = hospitalType;
        return this;
    }

    public HospitalType getHospitalType() {
        return hospitalType;
    }

    /**
     * Nothing in this class reads enabled; what it switches depends on the callers of isEnabled.
     */
    public BlfyConfig setEnabled(boolean enabled) {
        this.enabled = enabled;
        return this;
    }

    public boolean isEnabled() {
        return enabled;
    }


    public BlfyConfig setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
        return this;
    }

    /**
     * baseUrl, token, sn, moduleId, hospitalName, userName and mobile come back as "" when unset.
     * commonQuestionPath, costInstructionPath, packageName and hospitalCode come back as null, so
     * callers must check those.
     */
    public String getBaseUrl() {
        return baseUrl==null?"":baseUrl;
    }

    public BlfyConfig setCommonQuestionPath(String commonQuestionPath) {
        this.commonQuestionPath = commonQuestionPath;
        return this;
    }

    public String getCommonQuestionPath() {
        return commonQuestionPath;
    }

    public BlfyConfig setCostInstructionPath(String costInstructionPath) {
        this.costInstructionPath = costInstructionPath;
        return this;
    }


    public String getCostInstructionPath() {
        return costInstructionPath;
    }

    public BlfyConfig setToken(String token) {
        this.token = token;
        return this;
    }

    public String getToken() {
        return token==null?"":token;
    }


    public BlfyConfig setSn(String sn) {
        this.sn = sn;
        return this;
    }

    public String getSn() {
        return sn==null?"":sn;
    }

    public BlfyConfig setModuleId(String moduleId) {
        this.moduleId = moduleId;
        return this;
    }

    public String getModuleId() {
        return moduleId==null?"":moduleId;
    }

    public BlfyConfig setPackageName(String packageName) {
        this.packageName = packageName;
        return this;
    }

    public String getPackageName() {
        return packageName;
    }

    public BlfyConfig setHospitalCode(String hospitalCode) {
        this.hospitalCode = hospitalCode;
        return this;
    }

    public String getHospitalCode() {
        return hospitalCode;
    }

    public BlfyConfig setHospitalName(String hospitalName) {
        this.hospitalName = hospitalName;
        return this;
    }

    public String getHospitalName() {
        return hospitalName==null?"":hospitalName;
    }

    public BlfyConfig setUserName(String userName) {
        this.userName = userName;
        return this;
    }

    public String getUserName() {
        return userName==null?"":userName;
    }

    public BlfyConfig setMobile(String mobile) {
        this.mobile = mobile;
        return this;
    }

    public String getMobile() {
        return mobile==null?"":mobile;
    }


    public BlfyConfig setPatient(BlfyPatientVo patient) {
        this.patient = patient;
        return this;
    }

    public BlfyPatientVo getPatient() {
        return patient;
    }

    public BlfyConfig setAddress(BlfyAddressVo address) {
        this.address = address;
        return this;
    }

    public BlfyAddressVo getAddress() {
        return address;
    }

    public BlfyConfig setPatientPicker(ReceiptCallback callback) {
        this.patientPicker = callback;
        return this;
    }

    public ReceiptCallback getPatientPicker() {
        return patientPicker;
    }

    public void setPatientCallback(@NonNull PatientCallback callback) {
        this.patientCallback = callback;
    }

    public PatientCallback getPatientCallback() {
        return patientCallback;
    }

    public BlfyConfig setAddressPicker(OrderCallback callback) {
        this.addressPicker = callback;
        return this;
    }

    public OrderCallback getAddressPicker() {
        return addressPicker;
    }

    public void setAddressCallback(@NonNull AddressCallback callback) {
        this.addressCallback = callback;
    }

    public AddressCallback getAddressCallback() {
        return addressCallback;
    }

    public PayResultCallback getQueryCallback() {
        return queryCallback;
    }

    /**
     * Stores the listener for login errors; getLoginOutListener returns null until this has been
     * called.
     */
    public void setOnLoginOutListener(VoidCallback loginOutListener){
        this.loginOutListener = loginOutListener;
    }

    public VoidCallback getLoginOutListener() {
        return loginOutListener;
    }

    public BlfyConfig setExitCallback(ActionCallback callback) {
        this.exitCallback = callback;
        return this;
    }

    public ActionCallback getExitCallback() {
        return exitCallback;
    }

    public ChannelErrorCallback getReportCallback() {
        return reportCallback;
    }

    public OnSelectHospListener getOnSelectHospListener() {
        return onSelectHospListener;
    }

    /**
     * HLWYY is the value hospitalType starts with.
     */
    public enum HospitalType {
        HLWYY,
        JKCS
    }
}
