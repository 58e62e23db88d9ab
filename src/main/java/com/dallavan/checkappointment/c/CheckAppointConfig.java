/*
 * Holds the check-appointment module's settings in static fields and sets up the HTTP layer.
 * Callers set userType and baseUrl, plus token, deviceSn and utype as needed, through static
 * setters and then call init once. init stores the Application, checks the required values, and
 * installs an HTTP config and a request interceptor. For each request the interceptor signs it, or
 * adds credentials, from the current static values. After init, getInstance returns a singleton
 * that only carries host-supplied hooks, such as organization, patient, payment and distance
 * providers, set in a fluent style.
 */
package com.dallavan.checkappointment.c;

import android.app.Application;

import com.alibaba.fastjson.JSON;
import com.dallavan.checkappointment.MyApplication;
import com.dallavan.checkappointment.a.ActionCallback;
import com.dallavan.checkappointment.a.SimpleCallback;
import com.dallavan.checkappointment.a.a.DistanceCalculator;
import com.dallavan.checkappointment.a.b.OrganizationProvider;
import com.dallavan.checkappointment.a.c.PatientRequester;
import com.dallavan.checkappointment.a.d.LoginRequester;
import com.dallavan.checkappointment.model.OrganizationInfoVo;
import com.dallavan.checkappointment.model.PatientInfoVo;
import com.dallavan.checkbaselib.http.HttpConfig;
import com.dallavan.checkbaselib.http.HttpRequestBuilder;
import com.dallavan.checkbaselib.http.RequestParams;
import com.dallavan.checkbaselib.http.handler.impl.DefaultHandler;
import com.dallavan.checkcommon.util.InstallationId;
import com.dallavan.checkcommon.util.SignUtils;

import io.reactivex.functions.BiFunction;

import java.net.URLEncoder;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * 配置信息
 *
 */
public class CheckAppointConfig {
    /**
     * Selects the interceptor branch; init throws if this is still null.
     */
    private volatile static UserType userType;//进入的方式，互联网医院，健康城市
    private volatile static String serviceId;//标示符
    private volatile static boolean debugMode = false;//是否为调试模式
    private volatile static String token;//登录凭证
    private volatile static String baseUrl;//服务器地址
    private volatile static String deviceSn;//设备id
    private volatile static String wxAppId;//微信AppId
    private volatile static PatientInfoVo patient;//就诊人信息
    private volatile static OrganizationInfoVo organization;//选择医院信息
    private volatile static String orgId;
    private volatile static String utype;//互联网医院的登录类型
    /**
     * Has no setter in this class; whatever value it holds when init runs is passed into
     * HttpConfig.
     */
    private volatile static boolean encrypt;
    /**
     * Only stored and returned here; nothing in this class reads it.
     */
    private volatile static boolean enabled = false;
    /**
     * Becomes true only at the end of a successful init; both init and getInstance check it.
     */
    private volatile static boolean initialized = false;
    /**
     * Reused across requests and rebuilt for each signed request; TreeMap keeps keys sorted, which
     * fixes the order of the signature string.
     */
    private static TreeMap<String, Object> signParams;
    /**
     * The host hooks below live on the singleton rather than in static fields, and each stays null
     * until its setter is called.
     */
    private OrganizationProvider organizationProvider;//选择医院接口
    private DistanceCalculator distanceCalculator;//距离实现接口
    private PatientRequester patientRequester;//提供获取患者的接口
    private LoginRequester loginRequester;
    private SimpleCallback exitCallback;
    private ActionCallback actionCallback;
    private volatile static CheckAppointConfig instance;

    /**
     * Throws until init has completed. After that, the singleton is created lazily, with
     * double-checked locking on the volatile field.
     */
    public static CheckAppointConfig getInstance() {
        if (!initialized) {
            throw new RuntimeException("CheckAppointConfig::Init::Invoke init(context) first!");
        }
        if (instance == null) {
            synchronized (CheckAppointConfig.class) {
                if (instance == null) {
                    instance = new CheckAppointConfig();
                }
            }
        }
        return instance;
    }

    public static void setUserType(UserType userType) {
        CheckAppointConfig.userType = userType;
    }
    public static UserType getUserType(){
        return userType;
    }

    public static void setUtype(String utype) {
        CheckAppointConfig.utype = utype;
    }

    public static void setToken(String token) {
        CheckAppointConfig.token = token;
    }

    public static void setDebugMode(boolean debugMode) {
        CheckAppointConfig.debugMode = debugMode;
    }

    public static boolean isDebugMode() {
        return debugMode;
    }

    public static void setBaseUrl(String baseUrl) {
        CheckAppointConfig.baseUrl = baseUrl;
    }

    public static void setDeviceSn(String deviceSn) {
        CheckAppointConfig.deviceSn = deviceSn;
    }

    public static void setPatient(PatientInfoVo patient) {
        CheckAppointConfig.patient = patient;
    }
    public static PatientInfoVo getPatient() {
        return patient;
    }

    public static void setOrganization(OrganizationInfoVo organization) {
        CheckAppointConfig.organization = organization;
    }
    public static OrganizationInfoVo getOrganization(){
        return organization;
    }


    public static void setOrgId(String orgId) {
        CheckAppointConfig.orgId = orgId;
    }
    public static String getOrgId(){
        return orgId;
    }

    public static boolean isEnabled() {
        return enabled;
    }

    public static void setEnabled(boolean enabled) {
        CheckAppointConfig.enabled = enabled;
    }

    public static String getWxAppId() {
        return wxAppId;
    }

    public static void setWxAppId(String wxAppId) {
        CheckAppointConfig.wxAppId = wxAppId;
    }
    /**
     * The Application is stored before the checks, so a failed check still leaves
     * MyApplication.application set. Calls after a successful init do nothing. token, deviceSn and
     * utype are not checked here.
     */
    public static void init(Application application) {
        if (!initialized) {
            MyApplication.initApplication(application);
            if (userType == null) {
                throw new RuntimeException("CheckAppointConfig::Init::must set TypeOfUser!");
            }
            if (baseUrl == null) {
                throw new RuntimeException("CheckAppointConfig::Init::must set baseUrl!");
            }
            initHttp(application);
            // Set only after initHttp, so a failed check leaves initialized false and init can be
            // called again.
            initialized = true;
        }
    }
    /**
     * baseUrl and encrypt are copied into the HTTP config only here, so changing them after init
     * has no effect. The interceptor instead reads token, deviceSn, utype and userType on each
     * request, so setters called later still apply.
     */
    private static void initHttp(final Application application) {
        HttpRequestBuilder.init(
                new HttpConfig.Builder()
                        .handler(new DefaultHandler())
                        .baseUrl(baseUrl)
                        .dataType(HttpConfig.DataType.JSON)
                        .encrypt(encrypt)
                        .build()
        );
        // 按用户类型为每个请求补充签名或凭证请求头
        HttpRequestBuilder.setRequestInterceptor(new BiFunction<Map<String, String>, Map<String, Object>, RequestParams>() {
            @Override
            public RequestParams apply(Map<String, String> headers, Map<String, Object> fields) throws Exception {
                // Token is checked per request, not in init, so a missing token makes every
                // request throw.
                if (token == null) {
                    throw new RuntimeException("CheckAppointConfig::Init::must set token!");
                }
                if (userType == UserType.HWLYY) {
                    if (deviceSn == null || utype == null) {
                        throw new RuntimeException("CheckAppointConfig::Init::must set sn and utype!");
                    }
                    // The same timestamp goes into both the signed string and the header, so the
                    // server can recompute the same signature.
                    String ts = String.valueOf(System.currentTimeMillis());
                    String device = InstallationId.getInstallationId(application);
                    StringBuilder builder = new StringBuilder();

                    // Clearing the reused map keeps fields from a previous request out of this
                    // signature.
                    if (signParams == null) {
                        signParams = new TreeMap<>();
                    } else {
                        signParams.clear();
                    }
                    signParams.put("sn", deviceSn);
                    signParams.put("token", token);
                    signParams.put("utype", utype);
                    signParams.put("device", device);
                    signParams.put("timestamp", ts);
                    // Request fields are added after the fixed keys, so a field with the same
                    // name, such as "token", replaces that value in the signed string.
                    signParams.putAll(fields);
                    // Only values are concatenated, in ascending key order; the keys themselves
                    // are not included. With fields {a:1}, the order is a, device, sn, timestamp,
                    // token, utype, giving "1"+device+sn+ts+token+utype.
                    for (String key : signParams.keySet()) {
                        if (signParams.get(key) != null) {
                            // Lists are serialized to JSON array text; other values are converted
                            // by JSON.toJSON and appended as strings.
                            if (signParams.get(key) instanceof List){
                                builder.append(JSON.toJSONString(signParams.get(key)));
                            } else {
                                builder.append(JSON.toJSON(signParams.get(key)));
                            }
                        } else {
                            // A null value adds nothing to the string.
                            builder.append("");
                        }
                    }
                    // The signature covers the raw values, while the headers below carry the
                    // URL-encoded forms.
                    headers.put("sign", SignUtils.sign(builder.toString()));
                    headers.put("timestamp", ts);
                    headers.put("utype", URLEncoder.encode(utype, "utf-8"));
                    headers.put("device", URLEncoder.encode(device, "utf-8"));
                    headers.put("token", URLEncoder.encode(token, "utf-8"));
                    headers.put("sn", URLEncoder.encode(deviceSn, "utf-8"));
                } else if (userType == UserType.JKCS) {
                    // JKCS requests carry only the encoded token and a JSON content type, with no
                    // signature.
                    headers.put("X-Access-Token", URLEncoder.encode(token, "utf-8"));
                    headers.put("Content-type","application/json");
                } else {
                    // Reached only when userType is null, because the enum has just the two
                    // handled values; this can happen if setUserType(null) is called after init.
                    throw new RuntimeException("CheckAppointConfig::Init::TypeOfUser invaild!");
                }

                // Returns the same maps it received, now with the added headers.
                return new RequestParams(headers, fields);
            }
        });
    }

    /**
     * Only stored and returned within this class.
     */
    public static String getServiceId() {
        return serviceId;
    }

    public static void setServiceId(String serviceId) {
        CheckAppointConfig.serviceId = serviceId;
    }

    /**
     * These getters return null until the matching setter has been called on the singleton.
     */
    public PatientRequester getPatientRequester() {
        return patientRequester;
    }
    public OrganizationProvider getOrganizationProvider() {
        return organizationProvider;
    }

    public DistanceCalculator getDistanceCalculator() {
        return distanceCalculator;
    }
    public LoginRequester getLoginRequester() {
        return loginRequester;
    }
    public SimpleCallback getExitCallback() {
        return exitCallback;
    }
    public ActionCallback getActionCallback() {
        return actionCallback;
    }

    /**
     * The setters return this so they can be chained, e.g.
     * getInstance().setPatientRequester(p).setLoginRequester(l); getInstance throws until init has
     * run.
     */
    public CheckAppointConfig setOrganizationProvider(OrganizationProvider organizationProvider) {
        this.organizationProvider = organizationProvider;
        return this;
    }

    public CheckAppointConfig setPatientRequester(PatientRequester patientRequester) {
        this.patientRequester = patientRequester;
        return this;
    }

    public CheckAppointConfig setLoginRequester(LoginRequester loginRequester) {
        this.loginRequester = loginRequester;
        return this;
    }

    public CheckAppointConfig setDistanceCalculator(DistanceCalculator distanceCalculator) {
        this.distanceCalculator = distanceCalculator;
        return this;
    }

    public CheckAppointConfig setExitCallback(SimpleCallback exitCallback) {
        this.exitCallback = exitCallback;
        return this;
    }
}
