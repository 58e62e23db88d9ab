/*
 * Two user kinds, HLWYY and JKCS, that the pay library tells apart.
 */
package com.dallavan.paylib;

/**
 * 用户类型：互联网医院用户或健康城市用户
 */
public enum UserType {
    HLWYY, JKCS
}
