/*
 * Static fields hold process-wide state that screens read and write directly. Nothing here stores
 * or restores them, so a new process starts with an empty map, false flags, zero numbers and null
 * strings until code assigns them again.
 */
package com.dallavan.common;

import com.dallavan.common.model.SystemConfigVo;

import java.util.HashMap;
import java.util.Map;

/**
 * App-wide flags of the running process, kept in memory only.
 */
public class AppConfig {

    /**
     * System parameters by parameterKey, filled by SystemConfigUtils.
     */
    public static Map<String, SystemConfigVo> sysConfigMap = new HashMap<>();

    /**
     * Hospital navigation (guide) links are shown; server parameter hospital_navigation_flag.
     */
    public static boolean guideEnabled;

    /**
     * Which feature opened the family picker, so the chosen member goes back to it.
     */
    public static int familyType;

    /**
     * MainTabActivity exists.
     */
    public static boolean appRunning;

    /**
     * Update-flow flags; all start false and change only when other code assigns them.
     */
    public static boolean downloading;
    public static boolean updateDialogShowing;
    public static boolean permissionDialogShowing;
    public static boolean forceUpdate;
    public static boolean optionalDialogShown;

    /**
     * Agreement and privacy state. latestVersion starts at 0.0, and privacyTitle and
     * privacyContent start as null until assigned.
     */
    public static boolean hasSigned;
    public static boolean hasPrivacyConfirmed;
    public static boolean hasInfoConfirmed;
    public static boolean signVersionValid;
    public static double latestVersion;
    public static boolean privacyAuthorized;
    public static boolean privacyServicesEnabled;
    public static String privacyTitle;
    public static String privacyContent;
}
