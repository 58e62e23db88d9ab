/*
 * Builds the app's web page addresses from UrlConfig's base service URL plus a hash route. Most
 * builders start a Uri.Builder with the base as an encoded path, add the route and any query
 * values, which Uri.Builder percent-encodes, and then pass it through appendCommonParams. The
 * about, price, news and protocol pages are plain string concatenations. getSelectedFamilyJson
 * turns the cached selected family member into the JSON that getOnlineQueryUrl and
 * getMedicalAgainUrl send as familyPerson.
 */
package com.dallavan.common.util.h5url;

import android.net.Uri;

import com.alibaba.fastjson.JSON;
import com.dallavan.baselib.util.AppContext;
import com.dallavan.baselib.util.CacheManager;
import com.dallavan.baselib.utils.DeviceUtil;
import com.dallavan.common.UserSession;
import com.dallavan.common.model.FamilyVo;
import com.dallavan.common.model.H5CachedFamilyVo;
import com.dallavan.common.util.UrlConfig;

public class H5PageUrls {

    /**
     * Like the price and news pages, this needs no login because no user fields are read.
     */
    public static String getAboutUrl() {
        return UrlConfig.getBaseServiceUrl() + "/#/about?fromapp=1";
    }

    public static String getPriceUrl() {
        return UrlConfig.getBaseServiceUrl() + "/#/about/price";
    }

    public static String getNewsUrl() {
        return UrlConfig.getBaseServiceUrl() + "/#/about/news";
    }

    public static String getFaqUrl() {
        return appendCommonParams(new Uri.Builder()
                .encodedPath(UrlConfig.getBaseServiceUrl())
                .appendEncodedPath("/#/medicalRecord/faq")).build().toString();
    }

    /**
     * key and the hospital code are concatenated as given; the only method here that checks for a
     * logged-in user before reading it, adding hospitalCode only when both user and code are
     * present.
     */
    public static String getProtocolUrl(String key) {
        String str = UrlConfig.getBaseServiceUrl() + "/#/protocal?key=" + key;
        if (UserSession.getLoginUser() != null && UserSession.getLoginUser().getHospitalCode() != null) {
            str += ("&hospitalCode=" + UserSession.getLoginUser().getHospitalCode());
        }
        return str;
    }

    /**
     * The only builder-based page here that does not call appendCommonParams, so it carries no
     * user or device values.
     */
    public static String getYhzTipUrl() {
        return new Uri.Builder()
                .encodedPath(UrlConfig.getBaseServiceUrl())
                .appendEncodedPath("/app/#/yhztip")
                .build()
                .toString();
    }

    public static String getDrugReminderUrl() {
        return appendCommonParams(new Uri.Builder()
                .encodedPath(UrlConfig.getBaseServiceUrl())
                .appendEncodedPath("/#/drugReminder/index"))
                .build()
                .toString();
    }

    public static String getRecipeUrl(String hospitalCode, String visitNo, String recipeId, String outpatientType) {
        // Each appendQueryParameter value is percent-encoded, and appendCommonParams adds its
        // values after these.
        return appendCommonParams(new Uri.Builder()
                .encodedPath(UrlConfig.getBaseServiceUrl())
                .appendEncodedPath("/#/recipe")
                .appendQueryParameter("hospitalCode", hospitalCode)
                .appendQueryParameter("visitNo", visitNo)
                .appendQueryParameter("recipeId", recipeId)
                .appendQueryParameter("outpatientType", outpatientType))
                .build()
                .toString();
    }

    public static String getConsultRecipeUrl(String consultId, String consultType) {
        return appendCommonParams(new Uri.Builder()
                .encodedPath(UrlConfig.getBaseServiceUrl())
                .appendEncodedPath("/#/recipe")
                .appendQueryParameter("consultId", consultId)
                .appendQueryParameter("consultType", consultType))
                .build()
                .toString();
    }

    public static String getDoctorDetailUrl(String docid, String departmentId) {
        return appendCommonParams(new Uri.Builder()
                .encodedPath(UrlConfig.getBaseServiceUrl())
                .appendEncodedPath("/#/queryOnline/doctorDetail")
                .appendQueryParameter("docid", docid)
                .appendQueryParameter("departmentId", departmentId))
                .build()
                .toString();
    }

    public static String getCancelReasonUrl(String cid) {
        return appendCommonParams(new Uri.Builder()
                .encodedPath(UrlConfig.getBaseServiceUrl())
                .appendEncodedPath("/#/queryHistory/cancelReason")
                .appendQueryParameter("cid", cid))
                .build()
                .toString();
    }

    public static String getOnlineQueryUrl() {
        // The comma-separated value is encoded as one parameter, so 1,3,4 becomes 1%2C3%2C4 in the
        // string.
        return appendCommonParams(new Uri.Builder()
                .encodedPath(UrlConfig.getBaseServiceUrl())
                .appendEncodedPath("/#/queryOnline/index")
                .appendQueryParameter("busType", "1,3,4")
                .appendQueryParameter("familyPerson", getSelectedFamilyJson()))
                .build()
                .toString();
    }

    public static String getConfirmPayUrl(String cid) {
        return appendCommonParams(new Uri.Builder()
                .encodedPath(UrlConfig.getBaseServiceUrl())
                .appendEncodedPath("/#/queryOnline/confirmPay")
                .appendQueryParameter("cid", cid))
                .build()
                .toString();
    }

    public static String getTopayDetailUrl(String cid, String onlineConsultAppointmentRecordStatus) {
        return appendCommonParams(new Uri.Builder()
                .encodedPath(UrlConfig.getBaseServiceUrl())
                .appendEncodedPath("/#/queryHistory/topayDetail")
                .appendQueryParameter("cid", cid)
                .appendQueryParameter("onlineConsultAppointmentRecordStatus", onlineConsultAppointmentRecordStatus))
                .build()
                .toString();
    }

    public static String getMedicalAgainUrl() {
        return appendCommonParams(new Uri.Builder()
                .encodedPath(UrlConfig.getBaseServiceUrl())
                .appendEncodedPath("/#/medicalAgain/index")
                .appendQueryParameter("familyPerson", getSelectedFamilyJson()))
                .build()
                .toString();
    }

    public static String getMedicalDetailUrl(String id) {
        return appendCommonParams(new Uri.Builder()
                .encodedPath(UrlConfig.getBaseServiceUrl())
                .appendEncodedPath("/#/medicalHistory/medicalDetail")
                .appendQueryParameter("id", id))
                .build()
                .toString();
    }

    public static String getOrderHistoryUrl() {
        return appendCommonParams(new Uri.Builder()
                .encodedPath(UrlConfig.getBaseServiceUrl())
                .appendEncodedPath("/#/orderHistory/index"))
                .build()
                .toString();
    }

    public static String getPayResultUrl(String result, String backName, String backPath) {
        // toApp is fixed at 1, while the result and back values come from the caller.
        return appendCommonParams(new Uri.Builder()
                .encodedPath(UrlConfig.getBaseServiceUrl())
                .appendEncodedPath("/#/payResult")
                .appendQueryParameter("result", result)
                .appendQueryParameter("backName", backName)
                .appendQueryParameter("backPath", backPath)
                .appendQueryParameter("toApp", "1"))
                .build()
                .toString();
    }

    /**
     * Reads getLoginUser() for each value, so a logged-in user must exist; utype is always "1",
     * and the builder is returned for chaining.
     */
    public static Uri.Builder appendCommonParams(Uri.Builder builder) {
        builder.appendQueryParameter("token", UserSession.getLoginUser().token)
                .appendQueryParameter("sn", UserSession.getLoginUser().sn)
                .appendQueryParameter("userId", String.valueOf(UserSession.getLoginUser().id))
                .appendQueryParameter("device", DeviceUtil.getDeviceId(AppContext.getContext()))
                .appendQueryParameter("utype", "1")
                .appendQueryParameter("hospitalCode", UserSession.getLoginUser().getHospitalCode());
        return builder;
    }

    /**
     * Reads the cached "SelectedFamilyVo" entry rather than a parameter, so the result follows
     * whatever was cached last.
     */
    private static String getSelectedFamilyJson() {
        FamilyVo selectedFamily = CacheManager.getInstance().get("SelectedFamilyVo", FamilyVo.class);
        String selectedFamilyJson;
        // With no cached member or no patientcode, familyPerson is sent as an empty value.
        if (selectedFamily == null || selectedFamily.patientcode == null) {
            selectedFamilyJson = "";
        } else {
            // Copies only the listed fields into H5CachedFamilyVo, so other FamilyVo fields stay
            // out of the JSON.
            H5CachedFamilyVo cache = new H5CachedFamilyVo();
            cache.uid = selectedFamily.uid;
            cache.id = selectedFamily.id;
            cache.mobile = selectedFamily.mobile;
            cache.realname = selectedFamily.realname;
            cache.relation = selectedFamily.relation;
            cache.sexcode = selectedFamily.sexcode;
            cache.patientcode = selectedFamily.patientcode;
            cache.hisBusCardList = selectedFamily.hisBusCardList;
            // patientcodeNumber takes the medical card number, the same value as
            // patientMedicalCardNumber below.
            cache.patientcodeNumber = selectedFamily.patientMedicalCardNumber;
            cache.activated = selectedFamily.activated;
            cache.birthdate = selectedFamily.birthdate;
            cache.cardtype = selectedFamily.cardtype;
            cache.idcard = selectedFamily.idcard;
            cache.patientMedicalCardType = selectedFamily.patientMedicalCardType;
            cache.patientMedicalCardNumber = selectedFamily.patientMedicalCardNumber;
            cache.certificationValidityPeriod = selectedFamily.certificationValidityPeriod;

            selectedFamilyJson = JSON.toJSONString(cache);
        }
        return selectedFamilyJson;
    }
}
