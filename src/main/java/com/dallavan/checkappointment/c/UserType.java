package com.dallavan.checkappointment.c;

/**
 *  选择访问来的方式
 *
 */
public enum  UserType {
    /**
     * The request interceptor handles only these two values; anything else throws there.
     */
    HWLYY,//互联网医院
    JKCS//健康城市
}
