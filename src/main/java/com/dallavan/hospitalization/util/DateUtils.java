/*
 * Checks date text against a SimpleDateFormat pattern.
 */
package com.dallavan.hospitalization.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;

/**
 * 日期工具
 */
public class DateUtils {

    /**
     * Whether the text is a real date in the given pattern (lenient parsing off, so 2026-02-30 fails).
     */
    public static boolean isValidDate(String date, String pattern) {
        if (date == null) {
            return false;
        }
        // A fresh formatter on each call keeps the method usable from any thread, since
        // SimpleDateFormat instances are not thread-safe.
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        format.setLenient(false);
        try {
            format.parse(date);
            return true;
        } catch (ParseException e) {
            return false;
        }
    }
}
