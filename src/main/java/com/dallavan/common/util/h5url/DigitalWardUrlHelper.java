/*
 * Turns a selected patient and a page type code into a signed H5 page URL and hands it to a
 * UrlCallback. loadDigitalWardUrl checks the arguments and, for every type except "08", first
 * looks up the patient's inpatient record. queryFuncUrl then fetches the base page address from
 * the server, and buildUrl adds type-specific query parameters and a signature. The steps pass
 * data through static fields rather than arguments, and setOrgCode supplies the campus code used
 * by type "08".
 */
package com.dallavan.common.util.h5url;

import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dallavan.baselib.util.SignUtil;
import com.dallavan.baselib.util.ToastUtil;
import com.dallavan.common.UserSession;
import com.dallavan.common.inhospital.InhospitalCallback;
import com.dallavan.common.inhospital.InhospitalQueryImpl;
import com.dallavan.common.model.FamilyVo;
import com.dallavan.common.model.HisCardVo;
import com.dallavan.common.model.InhospitalVo;
import com.dallavan.common.response.StringResponseParser;
import com.dallavan.http.HttpClient;
import com.dallavan.http.exception.HttpException;
import com.dallavan.http.observer.ApiObserver;

import java.util.Map;
import java.util.TreeMap;

import org.apache.commons.collections4.CollectionUtils;

/**
 * 用于获取H5链接（如数字化病房）
 */
public class DigitalWardUrlHelper {

    /**
     * family and scanResult are set at the start of loadDigitalWardUrl and read later in buildUrl,
     * after asynchronous calls; a second load started before the first finishes replaces them for
     * both loads.
     */
    private static FamilyVo family;
    private static InhospitalVo inhospital;
    /**
     * Set only by setOrgCode or by the fallback in buildUrl and never cleared, so a value stays in
     * use for every later type "08" load.
     */
    private static String orgCode;//用于门诊宣教获院区
    private static String scanResult;

    /**
     * @param family               就诊人
     * @param digitalWardType      数字化病房类型
     * @param digitalWardScanResult 扫描出来的的数据（仅当digitalWardType为"03"时，需传此参数）
     * @param callback             加载后回调
     */
    public static void loadDigitalWardUrl(FamilyVo family, @NonNull final String digitalWardType, @Nullable final String digitalWardScanResult, UrlCallback callback) {
        // Both fields are stored before the argument check, so even a call that throws below has
        // already overwritten them.
        DigitalWardUrlHelper.family = family;
        DigitalWardUrlHelper.scanResult = digitalWardScanResult;

        if ("03".equals(digitalWardType) &&
                TextUtils.isEmpty(digitalWardScanResult)) {
            throw new IllegalArgumentException("the digitalward type is scan ,you must ensure the digitalWardScanResult is not null");
        }

        // With a null family nothing is requested and the callback is never invoked.
        if (family != null) {
            // Type "08" needs no inpatient record, so the address query starts at once; every
            // other type needs the inhospital field set by the lookup first.
            if ("08".equals(digitalWardType)) {
                queryFuncUrl(digitalWardType, callback);
            } else {
                new InhospitalQueryImpl().queryInhospital(family.cardtype, family.idcard, new InhospitalCallback() {
                    @Override
                    public void onInhospitalFound(InhospitalVo inhospitalVo) {
                        inhospital = inhospitalVo;
                        queryFuncUrl(digitalWardType, callback);
                    }

                    @Override
                    public void onNotInhospital() {
                        if (callback != null) {
                            callback.onNoData();
                        }
                    }
                });
            }
        }
    }

    /**
     * Fetches the base address for the given type; the callback hears back only through onNoData
     * or onUrlReady, while a failed request only shows a toast and leaves the callback uncalled.
     */
    private static void queryFuncUrl(@NonNull String digitalWardType, UrlCallback callback) {
        HttpClient.getInstance().url("auth/digitalWard/queryDigitalWardFuncUrl")
                .addParam("digitalWardFuncType", digitalWardType)
                .request(new StringResponseParser())
                .subscribe(new ApiObserver() {
                    @Override
                    protected void onSuccess(Object data) {
                        if (data != null) handleFuncUrl((String) data);
                        else if (callback != null) callback.onNoData();

                    }

                    protected void handleFuncUrl(String data) {
                        JSONObject funcUrlObject = JSON.parseObject(data);
                        // The response must be a JSON object with a digitalWardFuncUrl field; a
                        // null parse result or an empty field is reported as no data.
                        String digitalWardFuncUrl = funcUrlObject == null ? null : funcUrlObject.getString("digitalWardFuncUrl");
                        if (TextUtils.isEmpty(digitalWardFuncUrl)) {
                            if (callback != null) {
                                callback.onNoData();
                            }
                            return;
                        }

                        String url = buildUrl(digitalWardType, digitalWardFuncUrl, family.id + "");
                        if (callback != null) {
                            callback.onUrlReady(url);
                        }
                    }

                    @Override
                    public void onError(HttpException error) {
                        ToastUtil.show("获取数字化病房地址失败");
                    }
                });
    }

    /**
     * 构造病房链接
     */
    private static String buildUrl(String digitalWardType, String digitalWardFuncUrl, String userId) {
        Uri.Builder uriBuilder = new Uri.Builder();
        // The whole server address is set as an already-encoded path, so it is kept as given and
        // the query parameters follow it.
        uriBuilder.encodedPath(digitalWardFuncUrl);

        String timestamp = System.currentTimeMillis() + "";
        // TreeMap keeps the keys sorted, which fixes both the query order and the order of the
        // values fed into the signature.
        TreeMap<String, String> paramsMap = new TreeMap<>();

        paramsMap.put("originType", "2");
        paramsMap.put("timestamp", timestamp);

        if ("08".equals(digitalWardType)) {

            // If no code was set, the login user's hospital code is used and also stored, so the
            // toast shows only on the first fallback.
            if (orgCode == null) {
                ToastUtil.show("门诊宣教获取院区错误");
                orgCode = UserSession.getLoginUser().getHospitalCode();
            }

            paramsMap.put("orgCode", orgCode);

            // Joins the numbers of cards with patientMedicalCardType 2, comma-separated; for cards
            // (2,"A1"), (1,"B"), (2,"C3") it gives "A1,C3", and an empty string if none match.
            StringBuilder hisCardSb = new StringBuilder("");
            if (CollectionUtils.isNotEmpty(family.getHisBusCardList())) {
                for (HisCardVo his : family.getHisBusCardList()) {
                    if (2 == his.patientMedicalCardType) {
                        if (TextUtils.isEmpty(hisCardSb)) {
                            hisCardSb.append(his.patientMedicalCardNumber);
                        } else {
                            hisCardSb.append(",").append(his.patientMedicalCardNumber);
                        }
                    }
                }
            }
            paramsMap.put("patientNum", hisCardSb.toString());
            paramsMap.put("hasAuth", "1");

        } else {
            // All non-"08" types read the inpatient record; "07" sends the record code as
            // patientNo, and the other types send the record number as patientId plus their own
            // extra fields.
            paramsMap.put("orgCode", inhospital.organizationId);

            if ("07".equals(digitalWardType)) {
                paramsMap.put("patientNo", inhospital.inHospitalRecordCode);
            } else {
                paramsMap.put("patientId", inhospital.inHospitalRecordNumber);

                if ("02".equals(digitalWardType)) {
                    paramsMap.put("beHosDay", inhospital.inDate);
                } else if ("04".equals(digitalWardType)) {
                    paramsMap.put("userId", userId);
                    paramsMap.put("userName", UserSession.getLoginUser().realname);
                    paramsMap.put("patientName", inhospital.patientName);
                } else if ("06".equals(digitalWardType)) {
                    paramsMap.put("beHosDay", inhospital.inDate);
                    paramsMap.put("patientName", inhospital.patientName);
                } else if ("03".equals(digitalWardType)) {
                    paramsMap.put("zQrcode", scanResult);
                }
            }
        }

        // Values are concatenated in sorted key order; for type "02" the keys are beHosDay,
        // orgCode, originType, patientId, timestamp, so the signed text is inDate + organizationId
        // + "2" + recordNumber + timestamp.
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : paramsMap.entrySet()) {
            uriBuilder.appendQueryParameter(entry.getKey(), entry.getValue());
            sb.append(entry.getValue());
        }

        // sign is appended after the loop, so it is not part of its own input.
        String sign = SignUtil.sign(sb.toString());
        uriBuilder.appendQueryParameter("sign", sign);

        return uriBuilder.build().toString();
    }

    public static void setOrgCode(String orgCode) {
        DigitalWardUrlHelper.orgCode = orgCode;
    }

    public interface UrlCallback {
        /**
         * 未查询到住院信息,或者病房地址为空等不满足条件的情况
         */
        void onNoData();

        /**
         * 执行所需要的逻辑
         *
         * @param url H5地址
         */
        void onUrlReady(String url);
    }
}
