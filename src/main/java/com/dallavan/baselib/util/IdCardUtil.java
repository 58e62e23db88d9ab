/*
 * Validates 18-character mainland ID numbers and reads the birthday and gender fields from fixed
 * positions. Only isValid checks its input. The two getters assume the string has already passed
 * it.
 */
package com.dallavan.baselib.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Mainland resident ID numbers (18 digits): checksum, birthday and gender.
 */
public class IdCardUtil {
    /**
     * WEIGHTS[i] multiplies digit i of the first 17 digits.
     */
    private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    /**
     * Indexed by the weighted sum modulo 11. A sum of 134 gives 134 % 11 = 2, which selects 'X'.
     */
    private static final char[] CHECK_CODES = {'1', '0', 'X', '9', '8', '7', '6', '5', '4', '3', '2'};

    /**
     * True for 17 digits plus a check character (digit or X) that matches the weighted checksum,
     * with a real birthday that is not in the future.
     */
    public static boolean isValid(String idCard) {
        if (idCard == null || !idCard.matches("\\d{17}[\\dXx]")) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (idCard.charAt(i) - '0') * WEIGHTS[i];
        }
        // toUpperCase lets a lower-case x match the 'X' entry.
        if (Character.toUpperCase(idCard.charAt(17)) != CHECK_CODES[sum % 11]) {
            return false;
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);
        // Non-lenient parsing rejects impossible dates such as month 13 or day 30 in February. A
        // lenient parser would roll them into a later real date.
        format.setLenient(false);
        try {
            // Characters 6 to 13 hold the birthday as yyyyMMdd.
            Date birthday = format.parse(idCard.substring(6, 14));
            return !birthday.after(new Date());
        } catch (ParseException e) {
            return false;
        }
    }

    /**
     * Birthday as yyyy-MM-dd.
     */
    public static String getBirthday(String idCard) {
        // This takes the same characters 6 to 13 as isValid and splits them into year, month and
        // day. A string shorter than 14 characters throws.
        return idCard.substring(6, 10) + "-" + idCard.substring(10, 12) + "-" + idCard.substring(12, 14);
    }

    /**
     * "男" when the 17th digit is odd, else "女".
     */
    public static String getGender(String idCard) {
        // Index 16 is the last of the 17 digits before the check character.
        return (idCard.charAt(16) - '0') % 2 == 1 ? "男" : "女";
    }
}
