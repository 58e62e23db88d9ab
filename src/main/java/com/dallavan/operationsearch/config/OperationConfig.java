/*
 * Holds process-wide settings for the operation-search module in static fields and, in init,
 * configures the shared HttpManager with the base URL and a request signer. Callers set the user
 * type and base URL, then call init once with the Application; only after that does getInstance
 * work. The installed signer reads token, sn, utype and userType each time it runs, so these may
 * be set or changed after init. The query classes and fragments read the hospital code, org code
 * and patient when they build requests. The single instance only carries the patient, organization
 * and exit sources set through its fluent setters.
 */
package com.dallavan.operationsearch.config;

import android.app.Application;

import com.alibaba.fastjson.JSON;
import com.dallavan.opbaselib.http.HttpConfig;
import com.dallavan.opbaselib.http.HttpParams;
import com.dallavan.opbaselib.http.interceptor.impl.DefaultInterceptor;
import com.dallavan.baselib.utils.DeviceUtil;
import com.dallavan.baselib.util.SignUtil;
import com.dallavan.operationsearch.MyApplication;
import com.dallavan.operationsearch.model.OrganizationInfoVo;
import com.dallavan.operationsearch.model.PatientInfoVo;

import io.reactivex.functions.BiFunction;

import java.net.URLEncoder;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * 手术查询初始化
 */
public class OperationConfig {

    /**
     * This is created lazily by getInstance. Its instance fields are the only non-static state in
     * the class.
     */
    private static volatile OperationConfig instance;
    //判断是否初始化过 保证初始化一次
    private static volatile boolean initialized = false;

    //查看类型
    private static volatile UserType userType;

    //有效开关
    private static volatile boolean enabled = false;

    //网络请求base url
    private static volatile String baseUrl;

    //机器码
    private static volatile String sn;
    //用户类型
    private static volatile String utype;
    //登录认证
    private static volatile String token;

    //是否打开log
    private static volatile boolean logEnabled;

    //机构信息
    private static volatile OrganizationInfoVo organization;
    //医院代码
    private static volatile String hospitalCode;
    /**
     * OperationCurrentFragment sends this value as GuideQuery's moduleCode.
     */
    private static volatile String orgCode;



    //默认是否开启导航
    private static boolean zhenquGuide;

    //病人
    private static volatile PatientInfoVo patient;
    /**
     * This is an instance field, so it is reachable only through getInstance after a successful
     * init.
     */
    private com.dallavan.operationsearch.listener.patient.PatientSource patientSource;
    //机构
    private com.dallavan.operationsearch.listener.organization.OrganizationSource organizationSource;

    private com.dallavan.operationsearch.listener.ActionListener exitListener;
    private com.dallavan.operationsearch.listener.DismissListener dismissListener;

    /**
     * One map is shared by every signing call: it is cleared and refilled per request. Its TreeMap
     * ordering fixes the order in which the values are concatenated.
     */
    private static TreeMap<String, Object> signParams;
    private static String wxAppId;

    /**
     * This throws until init has completed. The double check on the volatile instance creates
     * exactly one instance across threads.
     */
    public static OperationConfig getInstance() {
        if (!initialized)
            throw new RuntimeException("CheckAppointConfig::Init::Invoke init(context) first!");

        if (instance == null) {
            synchronized (OperationConfig.class) {
                if (instance == null) {
                    instance = new OperationConfig();
                }
            }
        }
        return instance;
    }


    /**
     * userType
     *
     * @param userType 用户类型
     */
    public static void setUserType(UserType userType) {
        OperationConfig.userType = userType;
    }

    /**
     * 用户类型
     *
     * @return 返回用户类型
     */
    public static UserType getUserType() {
        return userType;
    }

    /**
     * 用户类型
     *
     * @param utype 用户类型
     */
    public static void setUtype(String utype) {
        OperationConfig.utype = utype;
    }

    /**
     * 认证
     *
     * @param token 认证
     */
    public static void setToken(String token) {
        OperationConfig.token = token;
    }

    /**
     * 是否可用
     *
     * @param enable 是否可用
     */
    public static void setEnabled(boolean enable) {
        OperationConfig.enabled = enable;
    }

    /**
     * 获取可用状态
     *
     * @return 是否可用
     */
    public static boolean isEnabled() {
        return OperationConfig.enabled;
    }

    /**
     * 设置根网址路径
     * @param baseUrl 根url路径
     */
    public static void setBaseUrl(String baseUrl) {
        OperationConfig.baseUrl = baseUrl;
    }

    /**
     * @param sn 机器码
     */
    public static void setSn(String sn) {
        OperationConfig.sn = sn;
    }

    /**
     * 设置病人信息
     * @param p 病人信息
     */
    public static void setPatient(PatientInfoVo p){
        patient = p;
    }

    /**
     * 获取当前用户信息
     * @return 病人信息
     */
    public static PatientInfoVo getPatient() {
        return patient;
    }

    /**
     * 设置机构信息
     *
     * @param organizationVo 机构信息
     */
    public static void setOrganization(OrganizationInfoVo organizationVo) {
        organization = organizationVo;
    }

    /**
     * 设置医院代码
     *
     * @param code 医院代码
     */
    public static void setHospitalCode(String code) {
        hospitalCode = code;
    }

    /**
     * 获取医院代码
     *
     * @return 医院代码
     */
    public static String getHospitalCode() {
        return hospitalCode;
    }

    public static String getOrgCode() {
        return orgCode;
    }

    public static void setOrgCode(String orgCode) {
        OperationConfig.orgCode = orgCode;
    }

    /**
     * 是否开启导航
     *
     * @return 是否开启导航
     */
    public static boolean isZhenquGuide() {
        return zhenquGuide;
    }

    /**
     * 设置是否开启导航
     *
     * @param zhenquGuide 是否开启导航
     */
    public static void setZhenquGuide(boolean zhenquGuide) {
        OperationConfig.zhenquGuide = zhenquGuide;
    }

    public static String getWxAppId() {
        return wxAppId;
    }

    public static void setWxAppId(String wxAppId) {
        OperationConfig.wxAppId = wxAppId;
    }

    /**
     * After a successful run this does nothing. MyApplication.setupApplication runs before the
     * checks, so a call that throws for a missing user type or base URL has already done that step
     * and repeats it on retry. initialized becomes true only at the end, which keeps a retry
     * possible.
     */
    public static void init(Application application) {
        if (!initialized) {
            MyApplication.setupApplication(application);
            if (userType == null)
                throw new RuntimeException("CheckAppointConfig::Init::must set TypeOfUser!");
            if (baseUrl == null) {
                throw new RuntimeException("CheckAppointConfig::Init::must set baseUrl!");
            }

            //注册服务参数化
            initHttpClient(application);
            //服务已经初始化完成
            initialized = true;
        }
    }

    /**
     * 初始化httpclient
     */
    private static void initHttpClient(Application application) {
        //http初始化
        com.dallavan.opbaselib.http.HttpManager.init(new HttpConfig.Builder()
                .addInterceptor(new DefaultInterceptor())
                .baseUrl(baseUrl)
                .dataType(HttpConfig.DataType.JSON)
                .debug(logEnabled)
                .build());
        //授权及参数签名
        com.dallavan.opbaselib.http.HttpManager.setRequestSigner(new BiFunction() {
            @Override
            public Object apply(Object headers, Object params) throws Exception {
                // The signer interface is raw, so both arguments are cast: headers is expected to
                // hold String values and params Object values.
                return signRequest((Map<String, String>) headers, (Map<String, Object>) params);
            }

            // Adds entries to the given headers map and returns it together with the unchanged
            // params. A token is required for both user types, and a null token throws on the
            // first request, not at init. Any type other than HWLYY or JKCS, including a userType
            // set back to null after init, throws.
            public HttpParams signRequest(Map<String, String> headers, Map<String, Object> params) throws Exception {
                //user token
                if (token == null) {
                    throw new RuntimeException("CheckAppointConfig::Init::must set token!");
                }

                if (userType == UserType.HWLYY) {
                    if (sn == null || utype == null)
                        throw new RuntimeException("CheckAppointConfig::Init::must set sn and utype!");

                    // The same timestamp string goes into the signed string and into the timestamp
                    // header.
                    String timestamp = String.valueOf(System.currentTimeMillis());
                    String device = DeviceUtil.getDeviceId(application);

                    StringBuilder sb = new StringBuilder();
                    if (signParams == null) {
                        signParams = new TreeMap<>();
                    } else {
                        signParams.clear();
                    }
                    // The five fixed entries go in first and the request params are merged over
                    // them. A param named sn or token would therefore replace the fixed value in
                    // the signed string.
                    signParams.put("sn", sn);
                    signParams.put("token", token);
                    signParams.put("utype", utype);
                    signParams.put("device", device);
                    signParams.put("timestamp", timestamp);
                    signParams.putAll(params);

                    // Only the values are concatenated, in ascending key order, with no keys and
                    // no separators. For example, with one param hospitalCode the order is device,
                    // hospitalCode, sn, timestamp, token, utype. List values are serialized with
                    // JSON.toJSONString, other values through JSON.toJSON and their string form,
                    // and a null value adds nothing.
                    for (String key : signParams.keySet()) {
                        if (signParams.get(key) != null) {
                            if (signParams.get(key) instanceof List) {
                                sb.append(JSON.toJSONString(signParams.get(key)));
                            } else {
                                sb.append(JSON.toJSON(signParams.get(key)));
                            }
                        } else {
                            sb.append("");
                        }
                    }

                    // The sign and timestamp are stored as computed. The four identity values are
                    // URL-encoded as UTF-8 for their headers, while the signed string used their
                    // raw values.
                    headers.put("sign", SignUtil.sign(sb.toString()));
                    headers.put("timestamp", timestamp);
                    headers.put("utype", URLEncoder.encode(utype, "utf-8"));
                    headers.put("device", URLEncoder.encode(device, "utf-8"));
                    headers.put("token", URLEncoder.encode(token, "utf-8"));
                    headers.put("sn", URLEncoder.encode(sn, "utf-8"));
                } else if (userType == UserType.JKCS) {
                    // JKCS requests carry only the encoded token. Nothing is signed, and sn, utype
                    // and the device id are not required.
                    headers.put("X-Access-Token", URLEncoder.encode(token, "utf-8"));
                } else {
                    throw new RuntimeException("CheckAppointConfig::Init::TypeOfUser invaild!");
                }
                return new HttpParams(headers, params);
            }
        });
    }


    /**
     * These setters return the singleton, so
     * getInstance().setPatientSource(...).setOrganizationSource(...) chains. Each call replaces
     * the previous source.
     */
    public OperationConfig setPatientSource(com.dallavan.operationsearch.listener.patient.PatientSource patientSource) {
        this.patientSource = patientSource;
        return this;
    }

    public com.dallavan.operationsearch.listener.patient.PatientSource getPatientSource() {
        return patientSource;
    }

    public OperationConfig setOrganizationSource(com.dallavan.operationsearch.listener.organization.OrganizationSource organizationSource) {
        this.organizationSource = organizationSource;
        return this;
    }

    public com.dallavan.operationsearch.listener.organization.OrganizationSource getOrganizationSource() {
        return organizationSource;
    }

    public OperationConfig setExitListener(com.dallavan.operationsearch.listener.ActionListener exitListener) {
        this.exitListener = exitListener;
        return this;
    }

    public com.dallavan.operationsearch.listener.ActionListener getExitListener() {
        return exitListener;
    }

    public com.dallavan.operationsearch.listener.DismissListener getDismissListener() {
        return dismissListener;
    }

}
