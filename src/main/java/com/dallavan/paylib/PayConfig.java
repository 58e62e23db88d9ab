/*
 * Holds pay settings in static fields that callers set once through the setters and init, and that
 * pay requests read back through the getters. Nothing is checked, so a getter called before its
 * setter returns null, or false for test mode.
 */
package com.dallavan.paylib;

import android.app.Application;

/**
 * 支付配置：登录凭证、用户类型和支付服务地址，支付请求从这里取用。
 */
public class PayConfig {

    private static String token;
    private static String serialNumber;
    /**
     * userType is the one setting with a starting value, HLWYY; every other field starts null or
     * false.
     */
    private static UserType userType = UserType.HLWYY;
    private static String baseUrl;
    private static boolean testMode;
    private static Application application;

    public static void setToken(String token) {
        PayConfig.token = token;
    }

    public static void setSerialNumber(String serialNumber) {
        PayConfig.serialNumber = serialNumber;
    }

    public static void setUserType(UserType userType) {
        PayConfig.userType = userType;
    }

    public static void setBaseUrl(String baseUrl) {
        PayConfig.baseUrl = baseUrl;
    }

    public static void setTestMode(boolean testMode) {
        PayConfig.testMode = testMode;
    }

    /**
     * Stores the Application for getApplication; none of the other setters touch it.
     */
    public static void init(Application application) {
        PayConfig.application = application;
    }

    public static String getToken() {
        return token;
    }

    public static String getSerialNumber() {
        return serialNumber;
    }

    public static UserType getUserType() {
        return userType;
    }

    public static String getBaseUrl() {
        return baseUrl;
    }

    public static boolean isTestMode() {
        return testMode;
    }

    public static Application getApplication() {
        return application;
    }
}
