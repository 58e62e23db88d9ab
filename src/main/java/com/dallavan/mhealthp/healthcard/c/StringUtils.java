/*
 * String helpers for truncating text with an ellipsis, empty checks and validating mainland mobile
 * numbers.
 */
package com.dallavan.mhealthp.healthcard.c;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtils {

    /**
     * 截取字符串
     *
     * @param content 要截取的代码
     * @param length  截取长度
     */
    public static String truncate(String content, int length) {
        if (isEmpty(content)) {
            return "";
        }
        // Content that fits is returned unchanged; longer content keeps length - 1 characters plus
        // "...", so ("abcdef", 4) gives "abc...", and length must then be at least 1 or substring
        // throws.
        if (content.length() <= length) {
            return content;
        }
        return content.substring(0, length - 1) + "...";
    }

    public static boolean isEmpty(String content) {
        // Null and zero length both count as empty.
        return (content == null || content.length() <= 0);
    }

    public static boolean isPhoneNumber(String phone) {
        // phone must not be null; the length check runs on the trimmed value, but the regex below
        // matches the untrimmed string.
        if (phone.trim().length() != 11) {
            return false;
        }

        // Accepts numbers starting 13x, 15x, 17x, 18x or 147, followed by eight more digits,
        // eleven digits in all.
        String validPhonePattern = "^((13[0-9])|(15[0-9])|(18[0-9])|(17[0-9])|(147))\\d{8}$";
        Pattern pattern = Pattern.compile(validPhonePattern);
        Matcher matcher = pattern.matcher(phone);
        return matcher.matches();
    }

    // 正则表达式，前缀
    private static String prefixRegex = ".*([";
    // 正则表达式，后缀
    private static String suffixRegex = "])";
    // 正则表达式，任意多个字符
    private static String anyRegex = ".*";
}
