/*
 * Holds process-wide configuration for the health card feature in one lazily created instance:
 * platform, service URL, token, sn, package name, the current family, a FamilyLoader and several
 * listener callbacks. Most setters return the instance, so calls can be chained after
 * getInstance(). Stored values persist in the singleton until they are set again.
 */
package com.dallavan.mhealthp.healthcard;

import com.dallavan.mhealthp.healthcard.b.CompleteListener;
import com.dallavan.mhealthp.healthcard.b.ConfirmListener;
import com.dallavan.mhealthp.healthcard.b.ErrorListener;
import com.dallavan.mhealthp.healthcard.b.FamilyLoader;
import com.dallavan.mhealthp.healthcard.b.RefreshListener;
import com.dallavan.mhealthp.healthcard.b.SelectListener;
import com.dallavan.mhealthp.healthcard.model.FamilyVo;

/**
 * 就诊卡的对外路由
 */
public class HealthCardManager {
    public enum Platform {
        HLWYY, JKCS
    }

    /**
     * Defaults to HLWYY until setPlatform is called.
     */
    private Platform platform = Platform.HLWYY;
    private FamilyVo family;
    private FamilyLoader familyLoader;
    private ConfirmListener organClickListener;
    private CompleteListener cardManagerListener;
    private SelectListener exitListener;
    private RefreshListener agreementListener;
    private ErrorListener logoutListener;
    private boolean loggedIn;
    private String packageName;
    private String httpUrl;
    private String token;
    private String sn;
    private int mode = 2;
    /**
     * Created on the first getInstance call and then shared by every caller.
     */
    private static HealthCardManager instance;

    private HealthCardManager() {
    }

    public static HealthCardManager getInstance() {
        // Checked twice: the outer check skips locking once the instance exists, and the inner
        // one, made under the class lock, stops two threads that both saw null from each creating
        // an instance.
        if (instance == null) {
            synchronized (HealthCardManager.class) {
                if (instance == null) {
                    instance = new HealthCardManager();
                }
            }
        }
        return instance;
    }

    /**
     * Fluent setters like this one replace the stored value and return the same singleton, e.g.
     * getInstance().setPlatform(Platform.JKCS).setHttpUrl(url).
     */
    public HealthCardManager setPlatform(Platform platform) {
        this.platform = platform;
        return this;
    }

    public Platform getPlatform() {
        return platform;
    }

    public boolean isLoggedIn() {
        return loggedIn;
    }

    /**
     * These getters return an empty string instead of null; getPackageName, getFamily and the
     * listener getters may return null.
     */
    public String getHttpUrl() {
        return httpUrl == null ? "" : httpUrl;
    }

    /**
     * The service base URL, ending in "/".
     */
    public HealthCardManager setHttpUrl(String httpUrl) {
        this.httpUrl = httpUrl;
        return this;
    }

    public HealthCardManager setToken(String token) {
        this.token = token;
        return this;
    }

    public String getToken() {
        // Falls back to an empty string, so callers get "" rather than null when no token was set.
        return token == null ? "" : token;
    }

    public HealthCardManager setSn(String sn) {
        this.sn = sn;
        return this;
    }

    public String getSn() {
        return sn == null ? "" : sn;
    }

    /**
     * The app's package name: FileProvider authority prefix and storage directory name.
     */
    public HealthCardManager setPackageName(String packageName) {
        this.packageName = packageName;
        return this;
    }

    public String getPackageName() {
        return packageName;
    }

    public HealthCardManager setFamily(FamilyVo family) {
        this.family = family;
        return this;
    }

    public FamilyVo getFamily() {
        // Returns the same object that setFamily last stored, possibly null, so changes made
        // through the returned reference are seen by every later caller.
        return family;
    }

    public HealthCardManager setFamilyLoader(FamilyLoader familyLoader) {
        this.familyLoader = familyLoader;
        return this;
    }

    public FamilyLoader getFamilyLoader() {
        return familyLoader;
    }

    public ConfirmListener getOrganClickListener() {
        return organClickListener;
    }

    public RefreshListener getAgreementListener() {
        return agreementListener;
    }

    public CompleteListener getCardManagerListener() {
        return cardManagerListener;
    }

    public SelectListener getExitListener() {
        return exitListener;
    }

    /**
     * Unlike the other setters this returns nothing, so it cannot be chained; a second call
     * replaces the earlier listener.
     */
    public void setOnLoginOutListener(ErrorListener logoutListener) {
        this.logoutListener = logoutListener;
    }

    public ErrorListener getLogoutListener() {
        return logoutListener;
    }
}
