/*
 * Parses the server's full date-time strings and formats them shorter or measures them against the
 * current time. Each call builds its own SimpleDateFormat, because that class is not thread-safe.
 */
package com.dallavan.checkcommon.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Date-times as the server sends them (yyyy-MM-dd HH:mm:ss).
 */
public class DateUtils {

    private static final String FULL = "yyyy-MM-dd HH:mm:ss";

    /**
     * "2026-12-16 08:00:00" gives "2026-12-16 08:00".
     */
    public static String getDateTime(String dateTime) {
        return format(dateTime, "yyyy-MM-dd HH:mm");
    }

    /**
     * "2026-12-16 09:00:00" gives "09:00".
     */
    public static String extractTime(String dateTime) {
        return format(dateTime, "HH:mm");
    }

    /**
     * Milliseconds from now until the date-time (negative once it has passed); 0 when it cannot
     * be read.
     */
    public static long getMillisFromNow(String dateTime) {
        Date date = parse(dateTime);
        // Example: a time one hour ahead gives about 3600000.
        return date == null ? 0 : date.getTime() - System.currentTimeMillis();
    }

    private static String format(String dateTime, String pattern) {
        Date date = parse(dateTime);
        // Text that cannot be read is returned unchanged, so callers always have something to
        // show.
        return date == null ? dateTime : new SimpleDateFormat(pattern, Locale.CHINA).format(date);
    }

    private static Date parse(String dateTime) {
        try {
            // SimpleDateFormat parses only the leading text, so trailing extra characters do not
            // cause a failure.
            return new SimpleDateFormat(FULL, Locale.CHINA).parse(dateTime);
        } catch (ParseException e) {
            return null;
        }
    }
}
