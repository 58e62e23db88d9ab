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
    /**
     * Which platform the card entry point serves; the default is HLWYY.
     */
    public enum Platform {
        HLWYY, JKCS
    }

    private Platform platform = Platform.HLWYY;
    private FamilyVo family;
    private FamilyLoader cardService;
    private ConfirmListener queryService;
    private CompleteListener bindService;
    private SelectListener payService;
    private RefreshListener authService;
    private ErrorListener logoutListener;
    private boolean loggedIn;
    private String token;
    private String userName;
    private String idCard;
    private String phone;
    private int mode = 2;
    private static HealthCardManager instance;

    private HealthCardManager() {
    }

    /**
     * Created lazily on first call; every caller shares one instance and its session state.
     */
    public static HealthCardManager getInstance() {
        if (instance == null) {
            synchronized (HealthCardManager.class) {
                if (instance == null) {
                    instance = new HealthCardManager();
                }
            }
        }
        return instance;
    }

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
     * These getters return an empty string instead of null; getToken, getFamily and the service
     * getters may return null.
     */
    public String getUserName() {
        return userName == null ? "" : userName;
    }

    /**
     * The service base URL, ending in "/" (RetrofitClient reads it as getUserName()).
     */
    public HealthCardManager setUserName(String userName) {
        this.userName = userName;
        return this;
    }

    /**
     * Setters return this so calls can be chained.
     */
    public HealthCardManager setIdCard(String idCard) {
        this.idCard = idCard;
        return this;
    }

    public String getIdCard() {
        return idCard == null ? "" : idCard;
    }

    public HealthCardManager setPhone(String phone) {
        this.phone = phone;
        return this;
    }

    public String getPhone() {
        return phone == null ? "" : phone;
    }

    /**
     * The app id: FileProvider authority prefix and storage directory name.
     */
    public HealthCardManager setToken(String token) {
        this.token = token;
        return this;
    }

    public String getToken() {
        return token;
    }

    public HealthCardManager setFamily(FamilyVo family) {
        this.family = family;
        return this;
    }

    public FamilyVo getFamily() {
        return family;
    }

    public HealthCardManager setCardService(FamilyLoader cardService) {
        this.cardService = cardService;
        return this;
    }

    public FamilyLoader getCardService() {
        return cardService;
    }

    public ConfirmListener getQueryService() {
        return queryService;
    }

    public RefreshListener getAuthService() {
        return authService;
    }

    public CompleteListener getBindService() {
        return bindService;
    }

    public SelectListener getPayService() {
        return payService;
    }

    /**
     * The stored listener is what getLogoutListener hands out; setting it again replaces the
     * previous one.
     */
    public void setOnLoginOutListener(ErrorListener logoutListener) {
        this.logoutListener = logoutListener;
    }

    public ErrorListener getLogoutListener() {
        return logoutListener;
    }
}
