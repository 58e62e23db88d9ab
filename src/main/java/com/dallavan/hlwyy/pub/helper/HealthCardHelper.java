/*
 * Links the app's login session and family members to the health card module. init registers the
 * server, a family loader and a logout handler. syncLoginInfo pushes the current token, sn and
 * cached selected family. The loader keeps the module's callback and opens the family change
 * screen, and updateCard converts the chosen member and passes it back. Conversion copies the
 * app's FamilyVo fields into the module's own FamilyVo and translates certificate type codes.
 */
package com.dallavan.hlwyy.pub.helper;

import android.app.Application;
import android.text.TextUtils;

import com.alibaba.android.arouter.launcher.ARouter;
import com.dallavan.baselib.event.Event;
import com.dallavan.baselib.util.CacheManager;
import com.dallavan.common.AppConfig;
import com.dallavan.common.UserSession;
import com.dallavan.common.constant.IdCardTypeMap;
import com.dallavan.common.model.FamilyVo;
import com.dallavan.common.util.UrlConfig;
import com.dallavan.mhealthp.healthcard.HealthCardManager;
import com.dallavan.mhealthp.healthcard.b.FamilyCallback;

import org.greenrobot.eventbus.EventBus;

public class HealthCardHelper {
    /**
     * Null until the module's family loader runs; until then updateCard converts the family but
     * delivers it nowhere.
     */
    private static FamilyCallback cardCallback;

    /**
     * Sets up the health card module: its server, the package name for its files, the family picker
     * (the chosen member comes back through updateCard) and the logout.
     */
    public static void init(Application application) {
        HealthCardManager.getInstance()
                .setPlatform(HealthCardManager.Platform.HLWYY)
                // 医院服务器地址，以/结尾
                .setHttpUrl(UrlConfig.getBaseServiceUrl() + "/")
                .setPackageName(application.getPackageName())
                .setFamilyLoader(callback -> {
                    cardCallback = callback;
                    // Marks the family picker as opened for the health card module (5), whereas
                    // the discharge helper's refresher resets this to 0.
                    AppConfig.familyType = 5;
                    ARouter.getInstance().build("/family/ChangeFamilyActivity")
                            .withBoolean("isNeedToSelectCard", false)
                            .navigation();
                })
                .setOnLoginOutListener(() -> {
                    // Logout clears the session first, then posts the logout and close-all events,
                    // and only then opens the login page.
                    UserSession.clearSession();
                    EventBus.getDefault().post(new Event<>("LogoutEvent"));
                    EventBus.getDefault().post(new Event<>("CloseAllActivityEvent", false));
                    ARouter.getInstance().build("/account/LoginActivity").navigation();
                });
    }

    /**
     * Hands the module the login token, sn and the selected family member; call before opening
     * a health card screen.
     */
    public static void syncLoginInfo() {
        // Reads the member cached under "SelectedFamilyVo". When nothing is cached, the module is
        // given a null family.
        FamilyVo family = CacheManager.getInstance().get("SelectedFamilyVo", FamilyVo.class);
        // getLoginUser() is dereferenced twice, so a logged-in user is required.
        HealthCardManager.getInstance()
                .setToken(UserSession.getLoginUser().token)
                .setSn(UserSession.getLoginUser().sn)
                .setFamily(family == null ? null : toHealthCardFamily(family));
    }

    public static void updateCard(FamilyVo family) {
        com.dallavan.mhealthp.healthcard.model.FamilyVo current =
                toHealthCardFamily(family);
        if (cardCallback != null) {
            cardCallback.onFamilyReady(current);
        }
    }


    private static com.dallavan.mhealthp.healthcard.model.FamilyVo
    toHealthCardFamily(FamilyVo family) {

        com.dallavan.mhealthp.healthcard.model.FamilyVo target =
                new com.dallavan.mhealthp.healthcard.model.FamilyVo();

        target.personName = family.realname;

        target.certificate.certificateNo = family.idcard;

        target.certificate.certificateType =
                mapCertificateType(family.cardtype);

        // String concatenation turns sexcode into its text form, for example 1 becomes "1".
        target.sex = family.sexcode + "";

        target.phoneNo = family.mobile;

        target.mpiId = family.patientcode;

        target.dob = family.getBirthday();

        return target;
    }


    private static String mapCertificateType(String source) {

        // Null or empty input maps to "".
        if (TextUtils.isEmpty(source)) {
            return "";
        }

        // The app's codes are translated: "1" gives "01", "2" gives "04", "3" gives "08".
        switch (source) {

            case "1":
                return "01";

            case "2":
                return "04";

            case "3":
                return "08";

            default:
                // Any other code passes through unchanged only if IdCardTypeMap.certTypeNames has
                // it as a key; otherwise it becomes "".
                return IdCardTypeMap.certTypeNames.containsKey(source) ? source : "";
        }
    }
}
