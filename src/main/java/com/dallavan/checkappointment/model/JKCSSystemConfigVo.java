/*
 * Two public string fields, a code and its data, with no logic.
 */
package com.dallavan.checkappointment.model;

/**
 * 扩展属性: one extended property of the organization, by code (JKCS answers).
 */
public class JKCSSystemConfigVo {
    public String exPropertyCode;
    public String exPropertyData;
}
