/*
 * Classifies the device's SIM operator code into one of three two-digit type codes, returning
 * unknownType ("99") when there is no SIM or the code is not listed.
 */
package com.dallavan.common.util;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

public class SimOperatorHelper {

    public static String chinaMobile = "01";
    public static String chinaUnicom = "02";
    public static String chinaTelecom = "03";
    public static String unknownType = "99";

    /**
     * 获取运营商类型
     */
    public static String getOperatorType(Context context) {
        String operatorType = unknownType;
        // hasSimCard treats an empty or null operator string as no SIM, so the default "99" is
        // returned early.
        if (!hasSimCard(context)) {
            return operatorType;
        }
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String simOperator = telephonyManager.getSimOperator();
        // Matches exact code strings only; any other value falls through and keeps "99".
        if ("46001".equals(simOperator) || "46006".equals(simOperator) || "46009".equals(simOperator)) {
            //china unicom.
            operatorType = chinaUnicom;
        } else if ("46000".equals(simOperator) || "46002".equals(simOperator) || "46004".equals(simOperator) || "46007".equals(simOperator)) {
            //china mobile.
            operatorType = chinaMobile;
        } else if ("46003".equals(simOperator) || "46005".equals(simOperator) || "46011".equals(simOperator)) {
            //china telecom.
            operatorType = chinaTelecom;
        }
        return operatorType;
    }

    /**
     * Reads the same getSimOperator value that getOperatorType reads again afterwards.
     */
    private static boolean hasSimCard(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String simOperator = telephonyManager.getSimOperator();
        return !TextUtils.isEmpty(simOperator);

    }
}
