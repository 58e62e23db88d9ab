/*
 * Holds shared date formats and converts a date string from one pattern to another.
 */
package com.dallavan.mhealthp.healthcard.c;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtils {
    public static String unknownText = "不祥";
    public static DateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    public static DateFormat chineseDateFormat = new SimpleDateFormat("yyyy年MM月dd日");
    public static DateFormat yearMonthFormat = new SimpleDateFormat("yyyy年MM月");
    public static DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    public static DateFormat monthDayFormat = new SimpleDateFormat("MM.dd");

    public static Calendar calendar = Calendar.getInstance();

    /**
     * Parses dateStr with dateFormat1 and formats the result with dateFormat2 on the same
     * formatter, so converting from "yyyy-MM-dd" to "yyyy年MM月dd日" keeps the date and changes only
     * its layout.
     */
    public static String convertDateFormat(String dateStr, String dateFormat1, String dateFormat2) {
        // Null or empty input returns null, not the input.
        if (dateStr == null || dateStr.equals("")) {
            return null;
        }
        SimpleDateFormat sdf = new SimpleDateFormat(dateFormat1, Locale.getDefault());
        Date date;
        try {
            date = sdf.parse(dateStr);
            sdf.applyPattern(dateFormat2);
        } catch (Exception e) {
            // Input that does not match dateFormat1 is returned unchanged rather than failing.
            return dateStr;
        }
        return sdf.format(date);
    }
}
