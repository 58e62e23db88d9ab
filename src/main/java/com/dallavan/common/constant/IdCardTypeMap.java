/*
 * Maps two-digit identity document type codes to their Chinese display names, filled once in a
 * static block. getCertTypeName looks a code up and returns an empty string for any code that is
 * not in the table.
 */
package com.dallavan.common.constant;

import android.text.TextUtils;

import androidx.collection.ArrayMap;

public class IdCardTypeMap {
    public static ArrayMap<String,String> certTypeNames = new ArrayMap<>();
    static {
        certTypeNames.put("01","居民身份证");
        certTypeNames.put("02","居民户口簿");
        certTypeNames.put("03","护照");
        certTypeNames.put("04","军官证");
        certTypeNames.put("05","驾驶证");
        certTypeNames.put("06","港澳居民来往内地通行证");
        certTypeNames.put("07","台湾居民来往内地通行证");
        certTypeNames.put("08","出生证明");
        certTypeNames.put("09","港澳居民居住证");
        certTypeNames.put("10","台湾居民居住证");
        certTypeNames.put("99","其他法定有效证件");
    }

    /**
     * Example: "03" gives 护照 (passport), while "11" or null gives "" because the lookup finds no
     * name.
     */
    public static String getCertTypeName(String certType) {
        String name = certTypeNames.get(certType);
        if (TextUtils.isEmpty(name))
            return "";
        return name;
    }
}
