/*
 * Process-wide settings for the discharge module, kept in static fields that callers set before
 * and after init. init needs userType and baseUrl to be set already; it configures HttpManager
 * once, with a request handler that reads token, serialNumber and userTypeCode each time a request
 * is built, so those values can be set or replaced after init. getInstance works only once init
 * has finished, and it returns a single lazily created object that holds the patient,
 * organization, refresh and reload callbacks. Setters on that object return it, so calls can be
 * chained.
 */
package com.dallavan.dischargemedication.config;

import android.app.Application;

import com.dallavan.dischargemedication.MyApplication;
import com.dallavan.dischargemedication.callback.Refreshable;
import com.dallavan.dischargemedication.callback.Reloadable;
import com.dallavan.dischargemedication.callback.organization.OrganizationProvider;
import com.dallavan.dischargemedication.callback.patient.PatientSource;
import com.dallavan.dischargemedication.model.OrganizationInfoVo;
import com.dallavan.dischargemedication.model.PatientInfoVo;
import com.dallavan.dmbaselib.http.HttpConfig;
import com.dallavan.dmbaselib.http.HttpManager;
import com.dallavan.dmbaselib.http.RequestData;
import com.dallavan.dmbaselib.http.provider.impl.DefaultHttpProvider;
import com.dallavan.baselib.utils.DeviceUtil;
import com.dallavan.baselib.util.SignUtil;

import io.reactivex.functions.BiFunction;

import java.net.URLEncoder;
import java.util.Map;
import java.util.TreeMap;

public class DischargeConfig {

    /**
     * The shared object is created lazily in getInstance with double-checked locking; volatile
     * makes sure other threads see it fully constructed.
     */
    private static volatile DischargeConfig instance;
    /**
     * Chooses the header scheme in the request handler; init throws while this is null.
     */
    private
    static volatile UserType userType;
    private static volatile String userTypeCode;
    /**
     * Read on every request rather than at init; a null token makes every request fail inside the
     * handler.
     */
    private static volatile String token;
    private static volatile boolean enabled;
    private static volatile String baseUrl;
    private static volatile String serialNumber;
    private static volatile OrganizationInfoVo organization;
    private static volatile String hospitalId;
    private static volatile boolean enableLog;
    private static volatile PatientInfoVo patient;
    private static TreeMap<String, String> paramCache = new TreeMap<>();
    /**
     * Reused sorted map for signing, cleared before each HWLYY request; its sorted key order makes
     * the concatenated string deterministic.
     */
    private static TreeMap<String, String> signParams;

    /**
     * Set only as the last step of init, after validation and HTTP setup succeed, so an init that
     * throws leaves this false and can be called again.
     */
    private static volatile boolean initialized;
    private PatientSource patientSource;
    private OrganizationProvider organizationProvider;
    private Refreshable refresher;
    private Reloadable reloader;

    /**
     * Throws until init has completed, then lazily builds the one instance that holds the callback
     * fields; the static setters do not need it.
     */
    public static DischargeConfig getInstance() {
        if (!initialized) {
            throw new RuntimeException("CheckAppointConfig::Init::Invoke init(context) first!");
        }
        if (instance == null) {
            synchronized (DischargeConfig.class) {
                if (instance == null) {
                    instance = new DischargeConfig();
                }
            }
        }
        return instance;
    }

    public static void setUserType(UserType userType) {
        DischargeConfig.userType = userType;
    }

    public static void setUserTypeCode(String userTypeCode) {
        DischargeConfig.userTypeCode = userTypeCode;
    }

    public static void setToken(String token) {
        DischargeConfig.token = token;
    }

    public static void setEnabled(boolean enabled) {
        DischargeConfig.enabled = enabled;
    }

    public static boolean isEnabled() {
        return enabled;
    }

    public static void setBaseUrl(String baseUrl) {
        DischargeConfig.baseUrl = baseUrl;
    }

    public static void setSn(String serialNumber) {
        DischargeConfig.serialNumber = serialNumber;
    }

    public static void setPatient(PatientInfoVo patient) {
        DischargeConfig.patient = patient;
    }

    public static PatientInfoVo getPatient() {
        return patient;
    }

    public static void setOrganization(OrganizationInfoVo organization) {
        DischargeConfig.organization = organization;
    }

    public static void setHospitalId(String hospitalId) {
        DischargeConfig.hospitalId = hospitalId;
    }

    public static String getHospitalId() {
        return hospitalId;
    }

    public static UserType getUserType() {
        return userType;
    }

    /**
     * A successful init makes later calls no-ops, so changing baseUrl after init does not reach
     * HttpManager. If validation throws, MyApplication.init has already run and will run again on
     * a retry.
     */
    public static void init(Application application) {
        if (!initialized) {
            MyApplication.init(application);
            if (userType == null) {
                throw new RuntimeException("CheckAppointConfig::Init::must set TypeOfUser!");
            }
            if (baseUrl == null) {
                throw new RuntimeException("CheckAppointConfig::Init::must set baseUrl!");
            }
            // baseUrl and enableLog are captured at this moment; later changes do not affect the
            // configured client.
            initHttp(application);
            initialized = true;
        }
    }

    private static void initHttp(Application application) {
        HttpManager.init(new HttpConfig.Builder()
                .provider(new DefaultHttpProvider())
                .baseUrl(baseUrl)
                .bodyType(HttpConfig.BodyType.JSON)
                .debug(enableLog)
                .build()
        );
        // Runs for every request: it adds headers to headerMap and returns both maps unchanged
        // otherwise, wrapped in RequestData.
        HttpManager.setRequestHandler(new BiFunction<Map<String, String>, Map<String, String>, RequestData>() {

            @Override
            public RequestData apply(Map<String, String> headerMap, Map<String, String>
                    params) throws Exception {
                // The token is checked per request, so init can succeed before a token exists.
                if (token == null) {
                    throw new RuntimeException("CheckAppointConfig::Init::must set token!");
                }
                // HWLYY requests are signed and also need sn and utype; JKCS requests need only
                // the token.
                if (userType == UserType.HWLYY) {
                    if (serialNumber == null || userTypeCode == null) {
                        throw new RuntimeException("CheckAppointConfig::Init::must set sn and utype!");
                    }
                    // The same timestamp string goes into both the signed values and the header,
                    // so the receiver can rebuild the signature.
                    String timestamp = String.valueOf(System.currentTimeMillis());
                    String device = DeviceUtil.getDeviceId(application);
                    StringBuilder stringBuilder = new StringBuilder();
                    if (signParams == null) {
                        signParams = new TreeMap<>();
                    } else {
                        signParams.clear();
                    }
                    signParams.put("sn", serialNumber);
                    signParams.put("token", token);
                    signParams.put("utype", userTypeCode);
                    signParams.put("device", device);
                    signParams.put("timestamp", timestamp);
                    // Request params are added after the fixed keys, so a param named sn, token,
                    // utype, device or timestamp replaces that value in the signature, while the
                    // headers below still carry the fixed value.
                    signParams.putAll(params);
                    // The sign is computed over all values concatenated in key order
                    for (String key : signParams.keySet()) {
                        // Null values are skipped. Example: params {a=1} give the key order a,
                        // device, sn, timestamp, token, utype, and the string "1" + device + sn +
                        // timestamp + token + utype, with no separators.
                        if (signParams.get(key) != null) stringBuilder.append(signParams.get(key));
                    }
                    // The signature covers the raw values, while the headers below carry their
                    // URL-encoded form; the digit-only timestamp needs no encoding.
                    headerMap.put("sign", SignUtil.sign(stringBuilder.toString()));
                    headerMap.put("timestamp", timestamp);
                    headerMap.put("utype", URLEncoder.encode(userTypeCode, "utf-8"));
                    headerMap.put("device", URLEncoder.encode(device, "utf-8"));
                    headerMap.put("token", URLEncoder.encode(token, "utf-8"));
                    headerMap.put("sn", URLEncoder.encode(serialNumber, "utf-8"));
                } else if (userType == UserType.JKCS) {
                    // The JKCS scheme sends a fixed service id and the encoded token, with no
                    // signature.
                    headerMap.put("X-Service-Id", "hcn.feeInquiry");
                    headerMap.put("X-Access-Token", URLEncoder.encode(token, "utf-8"));
                } else {
                    // Any other value, for example a userType reset to null after init, makes the
                    // request fail here.
                    throw new RuntimeException("CheckAppointConfig::Init::TypeOfUser invaild!");
                }
                return new RequestData(headerMap, params);
            }
        });
    }

    /**
     * Returns this, so calls can be chained on getInstance().
     */
    public DischargeConfig setPatientSource(PatientSource patientSource) {
        this.patientSource = patientSource;
        return this;
    }

    public PatientSource getPatientSource() {
        return patientSource;
    }

    public DischargeConfig setOrganizationProvider(OrganizationProvider organizationProvider) {
        this.organizationProvider = organizationProvider;
        return this;
    }

    public OrganizationProvider getOrganizationProvider() {
        return organizationProvider;
    }

    public DischargeConfig setRefresher(Refreshable refresher) {
        this.refresher = refresher;
        return this;
    }

    public Refreshable getRefresher() {
        return refresher;
    }

    public Reloadable getReloader() {
        return reloader;
    }
}
