/*
 * Reformats by parsing with the full pattern and printing with the shorter one. New formatters on
 * each call keep the method usable from any thread.
 */
package com.dallavan.opcommon.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Date texts of the server ("yyyy-MM-dd HH:mm:ss") as the screens show them.
 */
public class DateUtil {

    /**
     * "2026-12-20 09:00:00" gives "2026-12-20 09:00"; a text in another form is returned as it is.
     */
    public static String formatDateTime(String dateTime) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA)
                    .format(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).parse(dateTime));
        } catch (ParseException e) {
            return dateTime;
        }
    }
}
