/*
 * Masks phone numbers and ID numbers for display by keeping a few characters at each end and
 * replacing the middle with asterisks.
 */
package com.dallavan.mhealthp.healthcard.c;

/**
 * 手机号隐藏规则：保留前3位和后4位，中间用“****”代替
 * 身份证：保留前3位和后3位，中间用*代替
 */
public class MaskUtils {

    public static String maskPhone(String phone) {
        // phone must not be null, since length() is called on it directly; numbers shorter than 11
        // characters are shown unmasked.
        if (phone.length() < 11) {
            return phone;
        }

        String frontLeftPhone = phone.substring(0, 3);
        String rearRightPhone = phone.substring(phone.length() - 4);

        StringBuilder builder = new StringBuilder();
        // Always exactly four asterisks, whatever the length: "12345678901" becomes "123****8901".
        builder.append(frontLeftPhone).append("****").append(rearRightPhone);
        return builder.toString();
    }

    public static String maskIdNumber(String idNumber) {
        if (idNumber == null) {
            return "";
        }
        // One asterisk per hidden middle character, so an 18-character number keeps 3 + 3 and
        // shows 12 asterisks; "1234567" becomes "123*567".
        if (idNumber.length() >= 7) {
            String front = idNumber.substring(0, 3);
            String middle = idNumber.substring(3, idNumber.length() - 3);
            String lastSuffix = idNumber.substring(idNumber.length() - 3, idNumber.length());
            StringBuilder replaceStr = new StringBuilder();
            for (int i = 0; i < middle.length(); i++) {
                replaceStr.append("*");
            }
            StringBuilder builder = new StringBuilder();
            builder.append(front).append(replaceStr).append(lastSuffix);
            return builder.toString();
        } else {
            // Six characters keep the first two: "abcdef" becomes "ab****".
            if (idNumber.length() == 6) {
                StringBuilder builder = new StringBuilder();
                builder.append(idNumber.substring(0, idNumber.length() - 4))
                        .append("****");
                return builder.toString();
            } else if (idNumber.length() == 5) {
                StringBuilder builder = new StringBuilder();
                builder.append(idNumber.substring(0, idNumber.length() - 3))
                        .append("***");
                return builder.toString();

            } else {
                // Values of four characters or fewer are returned unmasked.
                return idNumber;
            }
        }
    }
}
