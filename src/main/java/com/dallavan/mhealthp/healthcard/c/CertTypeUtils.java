/*
 * Maps identity document type codes to their display names.
 */
package com.dallavan.mhealthp.healthcard.c;

/**
 * 证件类型，获取值参照证件类型代码
 * 字典代码：01-居民身份证，02-居民户口簿，03-护照，04-军官证，05-驾驶证，
 * 06-港澳居民来往内地通行证，07-台湾居民来往内地通行证，11-出生证明，12-港澳居民身份证，13-港澳居民居住证，99-其他法定有效证件
 */
public class CertTypeUtils {

    public static String getCertTypeName(String certType) {
        // A null code counts as the resident ID card, the same as "01".
        if (certType == null) {
            return "居民身份证";
        }
        switch (certType) {
            case "01":
                return "居民身份证";
            case "02":
                return "居民户口簿";
            case "03":
                return "护照";
            case "04":
                return "军官证";
            case "05":
                return "驾驶证";
            case "06":
                return "港澳居民来往内地通行证";
            case "07":
                return "台湾居民来往内地通行证";
            case "11":
                return "出生证明";
            case "12":
                return "港澳居民身份证";
            case "13":
                return "港澳居民居住证";
            case "99":
                return "其他法定有效证件";
            default:
                // Unknown codes are returned as given, so "08" displays as "08".
                return certType;
        }
    }
}
