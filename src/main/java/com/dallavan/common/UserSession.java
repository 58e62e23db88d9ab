/*
 * Stores and reads the logged-in user's session through the shared CacheManager singleton, using
 * fixed string keys such as "loginUserVo", "chatUserVo", "isLogin" and "token". Each setter and
 * getter pair must use the same key. Some boolean getters pass their own default, while isLogin
 * relies on CacheManager's. getSelfFamily builds a family entry for the user from the stored login
 * record, and clearSession resets the session keys on logout. getCachePath lazily resolves and
 * creates an app folder on external storage, and getAdvertisementPath builds on that folder.
 */
package com.dallavan.common;

import android.os.Environment;

import com.dallavan.baselib.util.DateUtil;
import com.dallavan.baselib.util.CacheManager;
import com.dallavan.common.model.ChatUserVo;
import com.dallavan.common.model.FamilyVo;
import com.dallavan.common.model.LoginUserVo;

import java.io.File;

public final class UserSession {
    /**
     * Memoized folder path ending in "/". It stays null until the folder exists or is created, so
     * a failed mkdirs is retried on the next call.
     */
    private static String cachePath;

    public static void saveLoginUser(LoginUserVo loginUserVo) {
        CacheManager.getInstance().put("loginUserVo", loginUserVo);
    }

    public static LoginUserVo getLoginUser() {
        return CacheManager.getInstance().get("loginUserVo", LoginUserVo.class);
    }

    public static void saveChatUser(ChatUserVo chatUserVo) {
        CacheManager.getInstance().put("chatUserVo", chatUserVo);
    }

    public static ChatUserVo getChatUser() {
        return CacheManager.getInstance().get("chatUserVo", ChatUserVo.class);
    }

    public static void setLogin(boolean isLogin) {
        CacheManager.getInstance().put("isLogin", isLogin);
    }

    /**
     * A missing key falls back to CacheManager's own default, unlike the getters below, which pass
     * one explicitly.
     */
    public static boolean isLogin() {
        return CacheManager.getInstance().getBoolean("isLogin");
    }

    public static void setMobile(String mobile) {
        CacheManager.getInstance().put("mobile", mobile);
    }

    public static String getMobile() {
        return CacheManager.getInstance().getString("mobile");
    }

    public static void setRemindMsg(boolean isRemindMsg) {
        CacheManager.getInstance().put("isRemindMsg", isRemindMsg);
    }

    public static boolean isRemindMsg() {
        // Defaults to true, so reminders stay on until explicitly turned off; clearSession also
        // sets the flag back to true.
        return CacheManager.getInstance().getBoolean("isRemindMsg", true);
    }

    public static void setOpenPersonalProtected(boolean isFlag) {
        CacheManager.getInstance().put("isOpenPersonalProtected", isFlag);
    }

    public static void setLocalVersionSync(boolean isSync) {
        CacheManager.getInstance().put("isLocalVersionSync", isSync);
    }

    public static boolean isLocalVersionSync() {
        // Defaults to false, so a fresh install counts as not yet synced.
        return CacheManager.getInstance().getBoolean("isLocalVersionSync", false);
    }

    public static void setLocalSignVersion(String signVersion) {
        CacheManager.getInstance().put("localSignVersion", signVersion);
    }

    public static String getLocalSignVersion() {
        return CacheManager.getInstance().getString("localSignVersion");
    }

    public static void setFirst(boolean isFirst) {
        CacheManager.getInstance().put("isFirst", isFirst);
    }

    public static boolean isFirst() {
        // Defaults to true, so the first launch is reported until setFirst(false) is stored.
        return CacheManager.getInstance().getBoolean("isFirst", true);
    }

    /**
     * Copies fields from the stored login user into a new FamilyVo that represents the user
     * themself. A login user must have been saved, because getLoginUser is read again for every
     * field.
     */
    public static FamilyVo getSelfFamily() {
        FamilyVo vo = new FamilyVo();
        vo.uid = getLoginUser().id;
        // Both uid and id take the login user's id.
        vo.id = getLoginUser().id;
        vo.realname = getLoginUser().realname;
        vo.mobile = getLoginUser().mobile;
        vo.cardtype = getLoginUser().cardtype;
        vo.idcard = getLoginUser().idcard;
        // "0" is the relation value used for the user's own entry.
        vo.relation = "0";
        vo.sexcode = getLoginUser().sexcode;

        // birthdate is reformatted with DateUtil.DATE_PATTERN rather than copied as-is.
        vo.birthdate = DateUtil.format(DateUtil.DATE_PATTERN, getLoginUser().birthdate);
        vo.certificationValidityPeriod = getLoginUser().certificationValidityPeriod;
        vo.certified = getLoginUser().certified;
        vo.nation = getLoginUser().nation;
        vo.province = getLoginUser().province;
        vo.city = getLoginUser().city;
        vo.area = getLoginUser().area;
        vo.address = getLoginUser().address;
        return vo;
    }

    /**
     * Resets session state on logout. The login flag goes to false, both user objects go to null,
     * and token and sn are emptied. The selected family that BaseChangeFamilyActivity reads under
     * "SelectedFamilyVo" is also cleared, and the reminder and personal-protection flags go back
     * to true.
     */
    public static void clearSession() {
        setLogin(false);
        saveLoginUser(null);
        CacheManager.getInstance().put("token", "");
        CacheManager.getInstance().put("sn", "");
        CacheManager.getInstance().put("SelectedFamilyVo", (Object) null);
        setRemindMsg(true);
        setOpenPersonalProtected(true);
        saveChatUser(null);
    }

    /**
     * Returns the memoized path, or on first use builds "<storage root>/<vendor dir>/<app dir>/"
     * and creates it if missing. Returns null when the storage root is null or the folder cannot
     * be created.
     */
    public static String getCachePath() {
        if (cachePath == null) {
            File sdDir = Environment.getExternalStorageDirectory();//获取跟目录
            if (sdDir != null) {
                String vendorDir = "examplecorp";
                String appDir = "hlwyy_pub";
                StringBuilder filePath = new StringBuilder();
                filePath.append(sdDir.getPath()).append("/").append(vendorDir).append("/").append(appDir).append("/");

                File cacheDir = new File(filePath.toString());
                if (!cacheDir.exists()) {
                    boolean created = cacheDir.mkdirs();
                    if (created) {
                        cachePath = filePath.toString();
                    }
                } else {
                    cachePath = filePath.toString();
                }
            }
        } else {
            // Already resolved: the folder is recreated if it was deleted since, but the cached
            // path is returned whether or not mkdirs succeeds.
            File path = new File(cachePath);
            if (!path.exists()) {
                path.mkdirs();
            }
        }
        return cachePath;
    }

    public static String getAdvertisementPath() {
        // Relies on the trailing "/" that getCachePath appends, so the file lands directly inside
        // the app folder.
        return getCachePath() + "advertisement.png";
    }
}
