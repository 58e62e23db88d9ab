/*
 * Formats and parses dates with per-call SimpleDateFormat instances in the Chinese locale and the
 * default time zone, and builds day arithmetic and day comparisons on top. The string-based
 * helpers all go through parse, so they expect text that starts with yyyy-MM-dd.
 */
package com.dallavan.baselib.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date formatting, parsing and day arithmetic on yyyy-MM-dd strings.
 */
public class DateUtil {
    public static final String DATE_PATTERN = "yyyy-MM-dd";
    public static final SimpleDateFormat DATE_TIME_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);

    public static String format(String pattern, long time) {
        // A new formatter on each call means no formatter state is shared between threads.
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(time));
    }

    public static String format(Date date, String pattern) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
    }

    public static String formatDate(Date date) {
        return format(date, DATE_PATTERN);
    }

    public static String formatDate(long time) {
        return format(DATE_PATTERN, time);
    }

    /**
     * Rewrites a date string from one pattern to another; text that does not parse is returned
     * unchanged.
     */
    public static String formatDate(String text, String fromPattern, String toPattern) {
        Date date = parseDate(fromPattern, text);
        // Any text the parse step rejects, null included, falls through here unchanged.
        return date == null ? text : format(date, toPattern);
    }

    /**
     * The date at the start of text, or null when it does not parse.
     */
    public static Date parseDate(String pattern, String text) {
        try {
            // SimpleDateFormat.parse reads only from the start of the text. "2020-05-06 12:30"
            // therefore yields midnight of that day, and the trailing time is ignored.
            return new SimpleDateFormat(pattern, Locale.CHINA).parse(text);
        } catch (ParseException | NullPointerException e) {
            return null;
        }
    }

    /**
     * The day a "yyyy-MM-dd..." string starts with, or null.
     */
    public static Date parse(String text) {
        return parseDate(DATE_PATTERN, text);
    }

    /**
     * Milliseconds of the day a "yyyy-MM-dd..." string starts with, or 0.
     */
    public static long parseDate(String text) {
        Date date = parse(text);
        // The epoch value 0 stands for text that did not parse.
        return date == null ? 0 : date.getTime();
    }

    /**
     * Full years from the birthday to today.
     */
    public static int calculateAge(long birthday) {
        Calendar birth = Calendar.getInstance();
        birth.setTimeInMillis(birthday);
        Calendar now = Calendar.getInstance();
        // This subtracts calendar years, then takes one off if this year's birthday is still
        // ahead. Born on 15 June and checked on 10 June, the month is equal and 10 < 15, so age is
        // the year difference minus one. On 15 June itself nothing is taken off.
        int age = now.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
        if (now.get(Calendar.MONTH) < birth.get(Calendar.MONTH)
                || now.get(Calendar.MONTH) == birth.get(Calendar.MONTH)
                && now.get(Calendar.DAY_OF_MONTH) < birth.get(Calendar.DAY_OF_MONTH)) {
            age--;
        }
        return age;
    }

    public static String getToday() {
        return formatDate(new Date());
    }

    public static String getPreviousDay(String date) {
        return addDays(date, -1);
    }

    public static String getNextDay(String date) {
        return addDays(date, 1);
    }

    private static String addDays(String date, int days) {
        Calendar calendar = Calendar.getInstance();
        // Any yyyy-MM-dd text is turned into midnight of that day before the shift.
        calendar.setTime(parse(date));
        // Calendar carries overflow across months and years. A shift of +1 from the last day of a
        // month gives the 1st of the next month.
        calendar.add(Calendar.DAY_OF_MONTH, days);
        return formatDate(calendar.getTime());
    }

    /**
     * True when the yyyy-MM-dd date is today or later.
     */
    public static boolean isNotBeforeToday(String date) {
        // Both sides are midnight values, so today compares as not before today and this returns
        // true.
        return !isBefore(date, getToday());
    }

    /**
     * True when the yyyy-MM-dd date is after today.
     */
    public static boolean isAfterToday(String date) {
        // Today's midnight is taken from getToday, so only dates from tomorrow on count as after.
        return isBefore(getToday(), date);
    }

    /**
     * True when the first yyyy-MM-dd date is earlier than the second.
     */
    public static boolean isBefore(String date, String other) {
        return parse(date).before(parse(other));
    }

    public static boolean isSameDay(Date date, Date other) {
        // Both dates are reduced to yyyy-MM-dd in the default zone. Different times on the same
        // calendar day compare equal.
        return formatDate(date).equals(formatDate(other));
    }
}
