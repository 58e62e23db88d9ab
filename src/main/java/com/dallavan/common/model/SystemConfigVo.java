/*
 * Fields are text and null until filled; parameterValue is never parsed here.
 */
package com.dallavan.common.model;

/**
 * One system parameter of the hospital.
 */
public class SystemConfigVo {
    public String parameterKey;
    public String parameterValue;
    public String parameterRemake;
    public String parameterUnit;
}
