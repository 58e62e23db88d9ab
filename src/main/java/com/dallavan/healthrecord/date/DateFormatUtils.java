/*
 * Slices fixed positions out of date strings without parsing them. Input shorter than ten
 * characters, null or empty gives an empty string.
 */
package com.dallavan.healthrecord.date;

import android.text.TextUtils;

/**
 * 日期格式化
 */
public class DateFormatUtils {
    /**
     * 获取日期，yyyy-MM-dd
     */
    public static String getDate(String sourceDate) {
        String date = "";
        // The ten-character minimum covers every slice these methods take: characters 0-9, 5-9 and
        // 0-3.
        if (!TextUtils.isEmpty(sourceDate) && sourceDate.length() >= 10) {
            date = sourceDate.substring(0, 10);
        }
        return date;
    }

    /**
     * 获取月和天，MM-dd
     */
    public static String getMonthDay(String sourceDate) {
        String date = "";
        if (!TextUtils.isEmpty(sourceDate) && sourceDate.length() >= 10) {
            date = sourceDate.substring(5, 10);
        }
        return date;
    }

    public static String getYear(String dateOfConsultation) {
        String date = "";
        if (!TextUtils.isEmpty(dateOfConsultation) && dateOfConsultation.length() >= 10) {
            date = dateOfConsultation.substring(0, 4);
        }
        return date;
    }
}
