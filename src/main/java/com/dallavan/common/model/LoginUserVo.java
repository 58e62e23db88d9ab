/*
 * fastjson-style fields filled from the login reply. Numbers default to 0 and strings to null when
 * absent.
 */
package com.dallavan.common.model;

import android.text.TextUtils;

/**
 * The logged-in account as the login answer gives it; its hospital is the one the app serves.
 */
public class LoginUserVo {
    public int id;
    public String token;
    public String sn;
    public String mobile;
    public String realname;
    public String idcard;
    public String cardtype;
    public int sexcode;
    /**
     * A long as the reply sends it; nothing here converts it.
     */
    public long birthdate;
    public String certificationValidityPeriod;
    public String certified;
    public String nation;
    public String province;
    public String city;
    public String area;
    public String address;
    public String header;
    public String hospitalCode;
    /**
     * Name of the hospital.
     */
    public String title;
    public double longitude;
    public double latitude;

    public String getHospitalCode() {
        return hospitalCode;
    }

    /**
     * The real name, or the mobile number while none is given.
     */
    public String getName() {
        // TextUtils.isEmpty treats null and "" alike, so either falls back to mobile, which may
        // itself be null.
        return TextUtils.isEmpty(realname) ? mobile : realname;
    }
}
