/*
 * Checks strings against fixed patterns for mobile numbers and Chinese characters, and masks or
 * substitutes text. Both patterns are compiled once and shared by all calls.
 */
package com.dallavan.baselib.util;

import android.text.TextUtils;

import java.util.regex.Pattern;

/**
 * Checks and formatting for Chinese text and mainland mobile numbers.
 */
public class ChineseCharUtils {
    /**
     * Exactly eleven digits: a 1, then a digit from 3 to 9, then nine more. matches() needs the
     * whole string to fit, so a longer string or one with spaces fails.
     */
    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");
    /**
     * One character from the common block U+4E00 to U+9FA5. containsChinese uses find(), so a
     * single such character anywhere in the text is enough.
     */
    private static final Pattern CHINESE = Pattern.compile("[\\u4e00-\\u9fa5]");

    public static boolean isMobileNumber(String mobile) {
        return mobile != null && MOBILE.matcher(mobile).matches();
    }

    public static boolean containsChinese(String text) {
        return text != null && CHINESE.matcher(text).find();
    }

    /**
     * Masks the middle four digits of an 11-digit number: 13812345678 -> 138****5678.
     */
    public static String formatMobile(String mobile) {
        // replaceAll masks every run of eleven digits, so a string with two such runs gets both
        // masked. A string with no such run comes back unchanged, and null throws.
        return mobile.replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2");
    }

    /**
     * Replaces each occurrence of target with replacement; an empty target leaves the text as is.
     */
    public static String format(String text, String target, String replacement) {
        return TextUtils.isEmpty(target) ? text : text.replace(target, replacement);
    }
}
