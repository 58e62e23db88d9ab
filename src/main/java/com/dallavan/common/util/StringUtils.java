/*
 * String helpers for joining values while skipping empty ones, checking a password pattern and
 * substituting text for empty input. It also masks phone numbers or other strings by replacing
 * middle characters with asterisks.
 */
package com.dallavan.common.util;

import android.text.TextUtils;

import java.util.regex.Pattern;

public class StringUtils {

    /**
     * Null and empty values are skipped and the trailing space is trimmed, so ("a", null, "", "b")
     * gives "a b". The trim also strips whitespace at the outer ends of the first and last values.
     */
    public static String joinWithSpace(String... values) {
        StringBuilder stringBuilder = new StringBuilder();
        for (String value : values) {
            if (!TextUtils.isEmpty(value)) {
                stringBuilder.append(value).append(" ");
            }
        }
        return stringBuilder.toString().trim();
    }

    public static String joinWithoutSpace(String... values) {
        StringBuilder stringBuilder = new StringBuilder();
        for (String value : values) {
            if (!TextUtils.isEmpty(value)) {
                stringBuilder.append(value);
            }
        }
        return stringBuilder.toString().trim();
    }

    public static String joinObjectsWithSpace(Object... objects) {
        StringBuilder stringBuilder = new StringBuilder();
        for (Object object : objects) {
            String value = String.valueOf(object);
            if (value != "null") {
                stringBuilder.append(value).append(" ");
            }
        }
        return stringBuilder.toString().trim();
    }

    public static String joinObjectsWithoutSpace(Object... objects) {
        StringBuilder stringBuilder = new StringBuilder();
        for (Object object : objects) {
            String value = String.valueOf(object);
            if (value != "null") {
                stringBuilder.append(value);
            }
        }
        return stringBuilder.toString().trim();
    }

    public static boolean isValidPassword(String password) {
        // Requires 8 to 20 characters of any kind, with at least one digit, one lowercase and one
        // uppercase ASCII letter. For example, "Abcdefg1" matches and "abcdefg1" does not. The
        // pattern is compiled on every call.
        Pattern pattern = Pattern.compile("^(?=.*\\d)(?=.*[a-z])(?=.*[A-Z]).{8,20}$");
        return pattern.matcher(password).matches();
    }

    public static String nullToEmpty(String str) {
        return TextUtils.isEmpty(str) ? "" : str;
    }

    public static String emptyToDefault(String value) {
        return TextUtils.isEmpty(value) ? "暂无" : value;
    }

    /**
     * Returns "" as soon as any value is null or empty, otherwise the plain concatenation; ("a",
     * "", "b") gives "".
     */
    public static String joinIfAllNotEmpty(String... values) {
        for (String value : values) {
            if (TextUtils.isEmpty(value)) {
                return "";
            }
        }
        return joinWithoutSpace(values);
    }

    /**
     * phone must not be null. Input of eleven or more characters keeps the first 3 and last 4, so
     * "13812345678" becomes "138****5678". Shorter input is returned as is.
     */
    public static String maskPhone(String phone) {
        if(phone.length() >= 11) {
            return phone.substring(0, 3) + "****" + phone.substring(phone.length() - 4);
        } else {
            return phone;
        }
    }

    public static String maskMiddle(String str) {
        if (str == null)
            return "";
        String nname = "";
        int length = str.length();
        // Seven or more characters keep 3 on each side and star the rest, so "abcdefgh" becomes
        // "abc**fgh". Length 6 keeps 2 plus four stars, length 5 keeps 2 plus three stars, and 4
        // or fewer is unchanged.
        if (length >=7) {
            String left = str.substring(0, 3);
            String right = str.substring(str.length() - 3, str.length());
            String ss = str.substring(3, str.length()-3);
            for (int i = 0; i < ss.length(); i++) {
                nname = nname + "*";
            }
            return left  + nname + right;
        } else if(str.length() == 6){
            return str.substring(0, str.length()-4) + "****";
        } else if(str.length() == 5){
            return str.substring(0, str.length()-3) + "***";
        } else{
            return str;
        }
    }
}
