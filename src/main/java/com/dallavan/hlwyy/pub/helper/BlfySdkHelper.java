/*
 * Configures the blfy SDK and passes data between it and the app's own screens. The single
 * instance comes from getInstance, and init sets fixed hospital config and callbacks. When the SDK
 * asks for a patient or address, its callback is stored in BlfyConfig and the matching picker
 * screen opens. The app later answers through setSelectedPatient or setSelectedAddress, which read
 * those callbacks back. syncLoginInfo pushes the logged-in user's token and details, plus the
 * cached selected patient. An SDK logout clears the session and returns to the login screen.
 */
package com.dallavan.hlwyy.pub.helper;

import android.app.Application;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.android.arouter.launcher.ARouter;
import com.dallavan.baselib.event.Event;
import com.dallavan.baselib.util.AppContext;
import com.dallavan.baselib.util.CacheManager;
import com.dallavan.blfy.BlfyConfig;
import com.dallavan.blfy.callback.AddressCallback;
import com.dallavan.blfy.callback.PatientCallback;
import com.dallavan.blfy.listener.ActionCallback;
import com.dallavan.blfy.listener.OrderCallback;
import com.dallavan.blfy.listener.ReceiptCallback;
import com.dallavan.blfy.listener.VoidCallback;
import com.dallavan.blfy.model.BlfyAddressVo;
import com.dallavan.blfy.model.BlfyPatientVo;
import com.dallavan.common.AppConfig;
import com.dallavan.common.UserSession;
import com.dallavan.common.model.AddressVo;
import com.dallavan.common.model.FamilyVo;
import com.dallavan.common.util.UrlConfig;
import com.dallavan.common.util.h5url.H5PageUrls;

import org.greenrobot.eventbus.EventBus;

/**
 * blfy SDK初始化
 */
public class BlfySdkHelper {

    private static BlfySdkHelper instance;

    /**
     * Double-checked locking: only the first caller to find it null creates the instance, inside
     * the class lock.
     */
    public static BlfySdkHelper getInstance() {
        if (instance == null) {
            synchronized (BlfySdkHelper.class) {
                if (instance == null) {
                    instance = new BlfySdkHelper();
                }
            }
        }
        return instance;
    }

    private BlfySdkHelper() {
    }

    /**
     * 初始化SDK
     *
     * @param application 上下文
     */
    public void init(Application application) {
        // AppContext is initialized before any SDK configuration runs.
        AppContext.init(application);
        // 初始化sdk
        BlfyConfig.getInstance()
                // 医院类型
                .setHospitalType(BlfyConfig.HospitalType.HLWYY)
                .setEnabled(false)
                // 医院服务器地址，以/结尾
                .setBaseUrl(UrlConfig.getBaseServiceUrl() + "/")
                // 手续费规则
                .setCostInstructionPath(UrlConfig.getBaseServiceUrl() + "/#/protocal?key=MEDICAL_DESCRIBE_FEE")
                .setHospitalName("")
                .setModuleId("")
                .setPackageName(application.getPackageName())
                // 设置数据回调
                .setPatientPicker(new ReceiptCallback() {
                    @Override
                    public void requestPatient(PatientCallback patient) {
                        // The callback is kept in BlfyConfig rather than in this class;
                        // setSelectedPatient reads it back from there.
                        BlfyConfig.getInstance().setPatientCallback(patient);
                        ARouter.getInstance().build("/family/ChangeFamilyActivity")
                                .withBoolean("isNeedToSelectCard", false)
                                .navigation();
                    }
                })
                .setAddressPicker(new OrderCallback() {
                    @Override
                    public void requestAddress(AddressCallback addressCallback) {
                        // Stored the same way; setSelectedAddress delivers the chosen address
                        // through it.
                        BlfyConfig.getInstance().setAddressCallback(addressCallback);
                        ARouter.getInstance().build("/address/AddressManageActivity").navigation();
                    }
                })
                .setExitCallback(new ActionCallback() {
                    @Override
                    public void onExit() {
                        // Resets familyType to 0 on exit; syncLoginInfo sets it to 4.
                        AppConfig.familyType = 0;
                    }
                })
                .setOnLoginOutListener(new VoidCallback() {
                    @Override
                    public void onVoid() {
                        // The session is cleared before the events go out, so listeners handling
                        // LogoutEvent already see a logged-out user. The login screen opens last.
                        UserSession.clearSession();
                        EventBus.getDefault().post(new Event<>("LogoutEvent"));
                        EventBus.getDefault().post(new Event<>("CloseAllActivityEvent", false));
                        ARouter.getInstance().build("/account/LoginActivity").navigation();
                    }
                });
    }

    public static void setSelectedPatient(FamilyVo familyVo) {
        BlfyPatientVo patientVo = new BlfyPatientVo();
        patientVo.patientName = familyVo.realname;
        // An empty card type becomes 0; otherwise the string is parsed, so "1" gives 1 and a
        // non-numeric value throws NumberFormatException.
        patientVo.patientIdentityCardType = TextUtils.isEmpty(familyVo.cardtype) ? 0 : Integer.valueOf(familyVo.cardtype);
        patientVo.patientIdentityCardNumber = familyVo.idcard;

        PatientCallback callback = BlfyConfig.getInstance().getPatientCallback();
        // Does nothing unless the SDK has requested a patient.
        if (callback != null) {
            callback.onPatientSelected(patientVo);
        }
    }

    /**
     * 将选中的地址设置给SDK
     *
     * @param address 选中的地址
     */
    public static void setSelectedAddress(AddressVo address) {
        AddressCallback addressCallback = BlfyConfig.getInstance().getAddressCallback();
        // Does nothing unless the SDK has requested an address.
        if (addressCallback != null) {
            addressCallback.onAddressSelected(toBlfyAddress(address));
        }
    }

    /**
     * Requires a logged-in user, since every field below is read from getLoginUser().
     */
    public void syncLoginInfo() {
        Log.e("WebUrl", H5PageUrls.getFaqUrl());
        // Sets familyType to 4 while the SDK session is active.
        AppConfig.familyType = 4;
        BlfyConfig.getInstance()
                .setToken(UserSession.getLoginUser().token)
                .setSn(UserSession.getLoginUser().sn)
                .setCommonQuestionPath(H5PageUrls.getFaqUrl())
                // 当前登录的账号所选就诊人的信息
                .setPatient(getInstance().buildSelectedPatient())
                // 医院编码
                .setHospitalCode(UserSession.getLoginUser().getHospitalCode())
                // 用户姓名
                .setUserName(UserSession.getLoginUser().realname)
                // 手机号
                .setMobile(UserSession.getLoginUser().mobile);
    }

    private BlfyPatientVo buildSelectedPatient() {
        // The card type uses the same rule as setSelectedPatient.
        FamilyVo familyVo = CacheManager.getInstance().get("SelectedFamilyVo", FamilyVo.class);
        if (familyVo == null) {
            return null;
        }
        BlfyPatientVo blfyPatientVo = new BlfyPatientVo();
        blfyPatientVo.patientName = familyVo.realname;
        blfyPatientVo.patientIdentityCardType = TextUtils.isEmpty(familyVo.cardtype) ? 0 : Integer.valueOf(familyVo.cardtype);
        blfyPatientVo.patientIdentityCardNumber = familyVo.idcard;
        return blfyPatientVo;
    }

    public static void saveAddress(AddressVo blfyAddressVo) {
        // Sets the address on the SDK directly, without going through a waiting callback.
        BlfyConfig.getInstance().setAddress(toBlfyAddress(blfyAddressVo));
    }

    /**
     * Copies only the consignee name, phone and combined address text.
     */
    private static BlfyAddressVo toBlfyAddress(AddressVo addressVo) {
        BlfyAddressVo blfyAddress = new BlfyAddressVo();
        blfyAddress.name = addressVo.consigneeName;
        blfyAddress.mobile = addressVo.consigneePhone;
        blfyAddress.address = addressVo.getAddress();
        return blfyAddress;
    }
}
