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
 * Process-wide holder for hospital, region, user and callback settings. Most setters return this
 * so calls can be chained, but setOrderCallback, setRefundCallback and setOnLoginOutListener
 * return void and end a chain.
 */
public class BlfyConfig {

    private static BlfyConfig instance;

    /**
     * The hospital type defaults to HLWYY until setHospitalType is called, and enabled starts
     * false.
     */
    private HospitalType hospitalType = HospitalType.HLWYY;
    private boolean enabled;
    private String token;//令牌
    private String userId;

    private String appId;//应用id
    private String hospitalCode;//医院编号
    private String region;//区域编码
    private String city;//市编码

    private String orgCode;
    private String orgName;
    private String deviceName;
    private String district;//区编码
    private String street;//街道编码


    private BlfyPatientVo patient;
    private BlfyAddressVo address;


    private ReceiptCallback callback;
    private OrderCallback payCallback;
    private PatientCallback orderCallback;
    private AddressCallback refundCallback;
    private PayResultCallback queryCallback;
    private VoidCallback loginOutListener;//登录异常监听
    private ActionCallback printCallback;//自助机打印回调
    private ChannelErrorCallback reportCallback;//获取渠道异常信息
    private OnSelectHospListener onSelectHospListener;

    private BlfyConfig() {
    }

    /**
     * The second null check inside the lock stops a thread that waited for the lock from creating
     * another instance after the first one was made.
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

    public BlfyConfig setEnabled(boolean enabled) {
        this.enabled = enabled;
        return this;
    }

    public boolean isEnabled() {
        return enabled;
    }


    public BlfyConfig setAppId(String appId) {
        this.appId = appId;
        return this;
    }

    /**
     * appId, deviceName, orgCode, orgName, city, district and street come back as "" when unset.
     * token, userId, hospitalCode and region come back as null, so callers must check those.
     */
    public String getAppId() {
        return appId==null?"":appId;
    }

    public BlfyConfig setToken(String token) {
        this.token = token;
        return this;
    }

    public String getToken() {
        return token;
    }

    public BlfyConfig setUserId(String userId) {
        this.userId = userId;
        return this;
    }


    public String getUserId() {
        return userId;
    }

    public BlfyConfig setDeviceName(String deviceName) {
        this.deviceName = deviceName;
        return this;
    }

    public String getDeviceName() {
        return deviceName==null?"":deviceName;
    }


    public BlfyConfig setOrgCode(String orgCode) {
        this.orgCode = orgCode;
        return this;
    }

    public String getOrgCode() {
        return orgCode==null?"":orgCode;
    }

    public BlfyConfig setOrgName(String orgName) {
        this.orgName = orgName;
        return this;
    }

    public String getOrgName() {
        return orgName==null?"":orgName;
    }

    public BlfyConfig setHospitalCode(String hospitalCode) {
        this.hospitalCode = hospitalCode;
        return this;
    }

    public String getHospitalCode() {
        return hospitalCode;
    }

    public BlfyConfig setRegion(String region) {
        this.region = region;
        return this;
    }

    public String getRegion() {
        return region;
    }

    public BlfyConfig setCity(String city) {
        this.city = city;
        return this;
    }

    public String getCity() {
        return city==null?"":city;
    }

    public BlfyConfig setDistrict(String district) {
        this.district = district;
        return this;
    }

    public String getDistrict() {
        return district==null?"":district;
    }

    public BlfyConfig setStreet(String street) {
        this.street = street;
        return this;
    }

    public String getStreet() {
        return street==null?"":street;
    }


    /**
     * Only the reference is stored, so later changes to that patient object are seen through
     * getPatient.
     */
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

    public BlfyConfig setCallback(ReceiptCallback callback) {
        this.callback = callback;
        return this;
    }

    public ReceiptCallback getCallback() {
        return callback;
    }

    public void setOrderCallback(@NonNull PatientCallback callback) {
        this.orderCallback = callback;
    }

    public PatientCallback getOrderCallback() {
        return orderCallback;
    }

    public BlfyConfig setPayCallback(OrderCallback callback) {
        this.payCallback = callback;
        return this;
    }

    public OrderCallback getPayCallback() {
        return payCallback;
    }

    public void setRefundCallback(@NonNull AddressCallback callback) {
        this.refundCallback = callback;
    }

    public AddressCallback getRefundCallback() {
        return refundCallback;
    }

    public PayResultCallback getQueryCallback() {
        return queryCallback;
    }

    public void setOnLoginOutListener(VoidCallback loginOutListener){
        this.loginOutListener = loginOutListener;
    }

    public VoidCallback getLoginOutListener() {
        return loginOutListener;
    }

    public BlfyConfig setPrintCallback(ActionCallback callback) {
        this.printCallback = callback;
        return this;
    }

    public ActionCallback getPrintCallback() {
        return printCallback;
    }

    public ChannelErrorCallback getReportCallback() {
        return reportCallback;
    }

    public OnSelectHospListener getOnSelectHospListener() {
        return onSelectHospListener;
    }

    public enum HospitalType {
        HLWYY,
        JKCS
    }
}
