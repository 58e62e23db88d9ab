/*
 * Static gate checks run before a guarded action. Each returns true when its condition holds;
 * otherwise it sends the user to the screen that fixes the problem and returns false. That screen
 * is the login page, the privacy agreement dialog or the info completion page. The combined checks
 * join single checks with &&, so a later check runs only after the earlier ones pass, and one call
 * leads to at most one redirect.
 */
package com.dallavan.hlwyy.pub.helper;

import android.text.TextUtils;

import com.alibaba.android.arouter.launcher.ARouter;
import com.dallavan.baselib.util.ToastUtil;
import com.dallavan.common.AppConfig;
import com.dallavan.common.UserSession;
import com.dallavan.common.util.ActivityUtils;
import com.dallavan.hlwyy.pub.fragment.PrivacyProtectionFragment;

/**
 * 访问守卫
 */
public class AccessGuard {
    /**
     * 判断是否已经登录
     */
    public static boolean checkLoggedIn(){
        if(!UserSession.isLogin()){
            ToastUtil.show("");
            ARouter.getInstance().build("/account/LoginActivity").navigation();
            return false;
        }
        return true;
    }

    /**
     * 检查已登录，并且是否需要同意隐私协议
     */
    public static boolean checkLoginAndPrivacy(boolean needCheckPrivacy){
        if(!UserSession.isLogin()){
            ToastUtil.show("");
            ARouter.getInstance().build("/account/LoginActivity").navigation();
            return false;
        }
        // When needCheckPrivacy is false, this method behaves exactly like checkLoggedIn.
        if(needCheckPrivacy && !AppConfig.hasPrivacyConfirmed){
            // The dialog is attached through the current activity's support fragment manager, so a
            // current activity must be available when this runs.
            PrivacyProtectionFragment.newInstance(false,AppConfig.signVersionValid,AppConfig.latestVersion).show(ActivityUtils.getCurrentActivity().getSupportFragmentManager(),"privacyProtectionFragment");
            return false;
        }
        return true;
    }

    /**
     * 检查是否同意隐私协议
     */
    public static boolean checkPrivacyAgreed(){
        if(!AppConfig.hasPrivacyConfirmed){
            PrivacyProtectionFragment.newInstance(false,AppConfig.signVersionValid,AppConfig.latestVersion).show(ActivityUtils.getCurrentActivity().getSupportFragmentManager(),"privacyProtectionFragment");
            return false;
        }
        return true;
    }

    /**
     * 检查身份证信息是否完善
     */
    public static boolean checkPatientInfoComplete(){
        // A null or empty idcard counts as incomplete. getLoginUser() is dereferenced directly, so
        // call this only once the user is logged in, as checkLoginAndInfo does.
        if(TextUtils.isEmpty(UserSession.getLoginUser().idcard)){
            ToastUtil.show("");
            ARouter.getInstance().build("/family/CompleteInfoActivity").withBoolean("isCanModify",true).navigation();
            return false;
        }
        return true;
    }

    /**
     * 检查已登录，并且是否完善就诊人信息
     */
    public static boolean checkLoginAndInfo(){
        // Short-circuits: a user who is not logged in is never sent to the info page.
        return checkLoggedIn() && checkPatientInfoComplete();
    }

    /**
     * 检查已登录和同意隐私协议，并且是否完善就诊人信息
     */
    public static boolean checkPrivacyAndInfo(boolean needCheckPrivacy){
        return checkLoginAndPrivacy(needCheckPrivacy)&& checkPatientInfoComplete();
    }
}
