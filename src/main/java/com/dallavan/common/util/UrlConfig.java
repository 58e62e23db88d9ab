/*
 * Builds service base URLs by appending fixed paths to a host read from the "hospital.host" system
 * property, with a built-in default used when the property is unset.
 */
package com.dallavan.common.util;

/**
 * desc: 项目配置地址
 */
public class UrlConfig {

    /**
     * Read once at class initialisation, so setting the property afterwards has no effect on
     * either URL.
     */
    private static final String URL_HOST = System.getProperty("hospital.host", "https://hospital.example");
    private static final String URL_BASE = "/base-service";
    private static final String URL_MOBILE = "/common-mobile-dist";

    public static String getBaseServiceUrl() {
        return URL_HOST + URL_BASE;
    }

    public static String getCommonMobileUrl() {
        return URL_HOST + URL_MOBILE;
    }

}
