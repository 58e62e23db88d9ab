/*
 * Connects the app to the BSINCPManager web module: init configures it and registers a BridgeApi
 * whose callbacks answer page requests with RequestParams results (a code, a msg and entries).
 * Login and user-info requests read UserSession, and location requests ask for permission and then
 * take one Baidu fix. Patient and address choices cannot answer at once: they store the callback
 * in a field and open a selection screen, and the app later calls sendFamily or sendAddress, which
 * answer it once and clear it. A new request of the same kind replaces any callback still pending.
 */
package com.dallavan.huliyun;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import com.alibaba.android.arouter.launcher.ARouter;
import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.dallavan.baselib.util.DateUtil;
import com.dallavan.common.AppConfig;
import com.dallavan.common.UserSession;
import com.dallavan.common.model.AddressVo;
import com.dallavan.common.model.FamilyVo;
import com.dallavan.common.model.LoginUserVo;
import com.dallavan.common.util.PermissionHelper;
import com.dallavan.map_baidu.BaiduLocator;
import com.dramevan.hlmodel.bsincp.BSINCPManager;
import com.dramevan.hlmodel.bsincp.BridgeApi;
import com.dramevan.hlmodel.d.RequestParams;
import com.tbruyelle.rxpermissions2.RxPermissions;

import java.util.List;

public class HuliyunManager {
    /**
     * Set once by getInstance and never replaced afterwards.
     */
    private static HuliyunManager instance;
    /**
     * The Context from the first getInstance call; contexts passed on later calls are ignored.
     */
    private Context context;
    private static String TAG = "HLService";
    /**
     * Callback of the latest choosePatient request, waiting for sendFamily; null when nothing is
     * pending.
     */
    private BridgeApi.ResultCallback familyCallback;
    /**
     * Callback of the latest chooseAddress request, waiting for sendAddress; null when nothing is
     * pending.
     */
    private BridgeApi.ResultCallback addressCallback;

    private HuliyunManager(Context context) {
        this.context = context;
    }

    /**
     * synchronized so that two threads making the first call cannot create two instances.
     */
    public static synchronized HuliyunManager getInstance(Context context) {
        if (instance == null) {
            instance = new HuliyunManager(context);
        }
        return instance;
    }

    public void openUrl(String url) {
        if (instance == null) {
            Log.e(TAG, "请先调用init完成初始化");
            return;
        }
        // 打开url
        BSINCPManager.getInstance(context).openUrl(url);
    }

    /**
     * Sets the file provider authority and the enabled flag on the BSINCPManager before
     * registering the bridge, so both are in place when initialize runs.
     */
    public void init() {
        BSINCPManager.getInstance(context).setFileProviderAuthority("com.dallavan.xamrmyy.pub.provider");
        BSINCPManager.getInstance(context).setEnabled(false);
        // Bridge methods with empty bodies below ignore the request and never call their
        // ResultCallback.
        BSINCPManager.getInstance(context).initialize(new BridgeApi() {
            @Override
            public void onDestroy(Activity activity) {

            }

            @Override
            public void onMerchantChanged(Context context, String oldMerchantCode, String newMerchantCode) {

            }

            @Override
            public void login(Activity activity, ResultCallback resultCallback, boolean needAuth, boolean needSign) {
                // Both login and user-info requests answer with the current login user.
                if (!UserSession.isLogin()) {
                    // Only when the page asks for auth is a user who is not logged in sent to the
                    // login screen. Either way the page gets code "-1" right away, without waiting
                    // for the login to finish.
                    if (needAuth) {
                        ARouter.getInstance().build("/account/LoginActivity").navigation();
                    }
                    sendCode(resultCallback, "-1", "未登录");
                    return;
                }
                sendLoginUser(resultCallback);
            }

            @Override
            public void getUserInfo(Activity activity, ResultCallback resultCallback, boolean needAuth, boolean needSign) {
                // Unlike login, a missing login yields code "401" and never opens the login
                // screen, whatever needAuth says.
                if (!UserSession.isLogin()) {
                    sendCode(resultCallback, "401", "用户未登录");
                    return;
                }
                sendLoginUser(resultCallback);
            }

            @Override
            public boolean choosePatient(Activity activity, ResultCallback resultCallback) {
                // 就诊人选择结果通过sendFamily回传
                familyCallback = resultCallback;
                // Sets the global AppConfig.familyType to 6 before navigating; chooseAddress sets
                // the same value.
                AppConfig.familyType = 6;
                ARouter.getInstance()
                        .build("/family/ChangeFamilyActivity")
                        .withBoolean("isNeedToSelectCard", false)
                        .navigation();
                // Returns true at once; the real answer arrives later through sendFamily.
                return true;
            }

            @Override
            public boolean chooseAddress(Activity activity, ResultCallback resultCallback) {
                // 地址选择结果通过sendAddress回传
                addressCallback = resultCallback;
                // Same global flag as in choosePatient.
                AppConfig.familyType = 6;
                ARouter.getInstance()
                        .build("/address/AddressManageActivity")
                        .withBoolean("isFromHLY", true)
                        .navigation();
                // Returns true at once; the address comes back later through sendAddress.
                return true;
            }

            @Override
            public void toAuth(Activity activity, String cardType, String cardNo, String mpiId, String personName, ResultCallback resultCallback) {

            }

            @Override
            public void getSignInfo(Activity activity, String cardType, String cardNo, String mpiId, ResultCallback resultCallback) {

            }

            @Override
            public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {

            }

            @Override
            public void onRequestPermissionsResult(Activity activity, int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

            }

            @Override
            public void getUserCache(Activity activity, String tk, ResultCallback resultCallback) {

            }

            @Override
            public void viewPhr(Activity activity, String cardNo, String cardType, String personName, String phoneNo, ResultCallback resultCallback) {
                // Opens the health record home screen and ignores the card, name and phone
                // arguments; the callback is never answered.
                ARouter.getInstance().build("/healthrecord/HealthRecordHomeActivity").navigation();
            }

            @Override
            public void toSignDoctor(Activity activity, String cardType, String cardNo, String mpiId, String personName, ResultCallback resultCallback) {

            }

            @Override
            public void launchMiniProgramPay(Activity activity, String miniProAppid, String path, String miniprogramType, ResultCallback resultCallback) {

            }

            @Override
            public void toConsultVideo(Activity activity, String token, String tenantCode, String consultId, String consultType, String patientName, String userImUid, String userId, String userAvatar, String doctorName, String doctorId, String doctorImUid, String doctorAvatar, ResultCallback resultCallback) {

            }

            @Override
            public void toConsult(Activity activity, String token, String tenantCode, String consultId, String consultType, String patientName, String userImUid, String userId, String userAvatar, String doctorName, String doctorId, String doctorImUid, String doctorAvatar, String doctorSex, String patientSex, String patientAge, ResultCallback resultCallback) {

            }

            // The activity must be a FragmentActivity, because RxPermissions is built from it
            // after a cast; any other Activity throws ClassCastException.
            @Override
            public void locate(Activity activity, ResultCallback resultCallback) {
                // 定位：先申请定位权限，拒绝时回传-1
                PermissionHelper.requestLocationPermission(new RxPermissions((FragmentActivity) activity), new PermissionHelper.PermissionCallback() {
                    @Override
                    public void onPermissionGranted() {
                        // The location is looked up only once permission is granted, and the
                        // answer goes through the same callback.
                        sendLocation(resultCallback);
                    }

                    @Override
                    public void onPermissionDenied(List<String> deniedPermissions) {
                        sendCode(resultCallback, "-1", "拒绝授权");
                    }

                    @Override
                    public void onPermissionDeniedWithAskNeverAgain(List<String> deniedPermissions) {
                        // A denial with "never ask again" gets the same "-1" answer as a plain
                        // denial.
                        sendCode(resultCallback, "-1", "拒绝授权");
                    }
                });

            }

            @Override
            public void toConsultQueue(Activity activity, String token, String tenantCode, String consultId, ResultCallback resultCallback) {

            }

            @Override
            public void queryPatient(Activity activity, ResultCallback resultCallback, String cardType, String cardNo) {
                // Always answers with code "404", whatever card type or number is passed.
                RequestParams result = new RequestParams();
                result.code = "404";
                result.msg = "患者不存在";
                resultCallback.onResult(result);
            }

            @Override
            public void sendConsultMsg(Activity activity, String consultId, String consultType, String patientName, String userId, String userAvatar, String userImUid, String doctorName, String doctorId, String doctorImUid, String doctorAvatar, String patientSex, String patientAge, String msgType, String title, String subTitle, String images, String toRole, String text, ResultCallback resultCallback) {

            }
        }, "ywhlw", 1);
    }

    /**
     * Builds a code "200" answer from UserSession.getLoginUser(); both callers check isLogin
     * first. Numbers become strings by appending "", so sexcode 1 is sent as "1". openId and mpiId
     * both carry the user's id, age and avatarUrl are sent empty, and signStatus and authStatus
     * are fixed to "2" and "1".
     */
    private void sendLoginUser(BridgeApi.ResultCallback resultCallback) {
        RequestParams result = new RequestParams();
        result.code = "200";
        result.msg = "success";
        LoginUserVo loginUserVo = UserSession.getLoginUser();
        result.addEntry("nickname", loginUserVo.realname);  // 姓名
        result.addEntry("realName", loginUserVo.realname);  // 真实姓名
        result.addEntry("mobilePhone", loginUserVo.mobile); // 手机号
        result.addEntry("sex", loginUserVo.sexcode + "");   // 性别
        result.addEntry("dob", DateUtil.formatDate(loginUserVo.birthdate)); // 出生日期
        result.addEntry("age", "");
        result.addEntry("avatarUrl", "");
        // The card type goes through mapCardType, so local "1" is sent as "01" and unknown codes
        // as "".
        result.addEntry("cardType", mapCardType(loginUserVo.cardtype)); // 证件类型
        result.addEntry("cardNo", loginUserVo.idcard);  // 证件号
        result.addEntry("openId", loginUserVo.id + "");
        result.addEntry("signStatus", "2");
        result.addEntry("authStatus", "1");
        result.addEntry("mpiId", loginUserVo.id+"");
        resultCallback.onResult(result);
    }

    /**
     * 百度定位一次，定位失败回传500
     */
    private void sendLocation(BridgeApi.ResultCallback resultCallback) {
        // Creates a new locator per request; the listener stops it on the first result, so each
        // call produces exactly one answer.
        BaiduLocator locator = new BaiduLocator();
        locator.startLocationWithListener(context, new BDAbstractLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation location) {
                // Stops before the result is checked, so failed fixes also end location updates.
                locator.stopLocation();
                // A longitude of Double.MIN_VALUE is treated as a failed fix, like a null
                // location, and answered with "500".
                if (location == null || location.getLongitude() == Double.MIN_VALUE) {
                    sendCode(resultCallback, "500", "定位失败");
                    return;
                }
                RequestParams result = new RequestParams();
                result.code = "200";
                result.msg = "success";
                // Coordinates become strings by concatenation; for example, latitude 30.5 is sent
                // as "30.5".
                result.addEntry("latitude", location.getLatitude() + "");
                result.addEntry("longitude", location.getLongitude() + "");
                result.addEntry("country", location.getCountry());
                result.addEntry("administrativeArea", location.getProvince());
                result.addEntry("city", location.getCity());
                result.addEntry("district", location.getDistrict());
                result.addEntry("street", location.getStreet());
                result.addEntry("address", location.getAddrStr());
                resultCallback.onResult(result);
            }
        });
    }

    /**
     * Shared helper for answers that carry only a code and a message, with no entries.
     */
    private void sendCode(BridgeApi.ResultCallback resultCallback, String code, String msg) {
        RequestParams result = new RequestParams();
        result.code = code;
        result.msg = msg;
        resultCallback.onResult(result);
    }

    /**
     * Answers the callback stored by choosePatient, so choosePatient must have run first; before that
     * familyCallback is null.
     */
    public void sendFamily(FamilyVo familyVo) {
        // Without a pending choosePatient request, the selected family member is dropped silently.
        if (familyCallback == null) {
            return;
        }
        RequestParams requestParams = new RequestParams();
        requestParams.code = "200";
        requestParams.msg = "success";
        requestParams.addEntry("patientName", familyVo.realname);    // 姓名
        requestParams.addEntry("patientPhone", familyVo.mobile);     // 手机号
        requestParams.addEntry("sex", familyVo.sexcode + "");        // 性别
        // mapRelation also uses sex: relation "3" becomes "2" for sexcode 1 and "3" for any other
        // value.
        requestParams.addEntry("userRelation", mapRelation(familyVo.relation, familyVo.sexcode)); // 与登录人关系
        // mpiId uses uid when the family member is the login user, and id otherwise.
        requestParams.addEntry("mpiId", familyVo.isLoginUser() ? familyVo.uid+"" : familyVo.id+"");
        // Card and contact values are put into data directly instead of through addEntry. The
        // contact name and phone come from the logged-in user, not from the family member.
        requestParams.data.put("cardType", mapCardType(familyVo.cardtype));   // 证件类型
        requestParams.data.put("cardNo", familyVo.idcard);    // 证件号
        requestParams.data.put("contactsName", UserSession.getLoginUser().realname);    // 联系人姓名
        requestParams.data.put("contactsPhone", UserSession.getLoginUser().mobile);     // 联系人手机号
        requestParams.addEntry("authStatus", "1");
        requestParams.addEntry("signStatus", "");
        familyCallback.onResult(requestParams);
        // Cleared after answering, so a later sendFamily without a new choosePatient does nothing.
        familyCallback = null;
    }

    /**
     * Answers the callback stored by chooseAddress, which must have run first.
     */
    public void sendAddress(AddressVo addressVo) {
        // As in sendFamily, an address with no pending chooseAddress request is ignored.
        if (addressCallback == null) {
            return;
        }
        RequestParams requestParams = new RequestParams();
        requestParams.code = "200";
        requestParams.msg = "success";
        // All address fields go into data directly; the codes take the province, city and county
        // ids from AddressVo.
        requestParams.data.put("provinceCode", addressVo.provinceId);    // 省id
        requestParams.data.put("cityCode", addressVo.cityId);    // 市id
        requestParams.data.put("areaCode", addressVo.countyId);     // 县id
        requestParams.data.put("province", addressVo.province);        // 省
        requestParams.data.put("city", addressVo.city); // 市
        requestParams.data.put("area", addressVo.county);    // 县
        requestParams.data.put("address", addressVo.detailedAddress);     // 详细地址
        requestParams.data.put("mobile", addressVo.consigneePhone);    // 联系电话
        requestParams.data.put("name", addressVo.consigneeName);    // 收货人
        addressCallback.onResult(requestParams);
        // Cleared so that each chooseAddress request is answered at most once.
        addressCallback = null;

    }

    /**
     * 将本地的关系代码转换为互联网医院的关系代码
     */
    private String mapRelation(String relation, int sex) {
        String result = "";
        // Null or empty relations return "" before the switch, since switching on a null String
        // throws NullPointerException.
        if (TextUtils.isEmpty(relation)) {
            return result;
        }
        // Example: "1" becomes "5" and "5" becomes "6"; codes outside "0" to "7" keep the empty
        // result.
        switch (relation) {
            case "0":
                result = "0";
                break;
            case "1":
                result = "5";
                break;
            case "2":
                result = "1";
                break;
            case "3":
                result = sex == 1 ? "2" : "3";
                break;
            case "4":
                result = "4";
                break;
            case "5":
                result = "6";
                break;
            case "6":
                result = "7";
                break;
            case "7":
                // Falls into default, which only breaks, so "7" still returns "8".
                result = "8";
            default:
                break;
        }
        return result;
    }

    /**
     * 将本地的证件类型转换为互联网医院的证件类型
     */
    private String mapCardType(String cardType) {
        // Null or empty card types return "" before the switch, which would throw
        // NullPointerException on null.
        if (TextUtils.isEmpty(cardType)) {
            return "";
        }
        String result;
        // Codes "1" to "6" map to two-digit codes, for example "4" to "03"; anything else maps to
        // "".
        switch (cardType) {
            case "1":
                result = "01";
                break;
            case "2":
                result = "06";
                break;
            case "3":
                result = "07";
                break;
            case "4":
                result = "03";
                break;
            case "5":
                result = "04";
                break;
            case "6":
                result = "11";
                break;
            default:
                result = "";
                break;
        }
        return result;
    }
}
