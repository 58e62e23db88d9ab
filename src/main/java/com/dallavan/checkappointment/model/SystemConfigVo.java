/*
 * Holds one key and value pair of the settings list as text; getters return exactly what the
 * setters stored, and nothing is checked or converted.
 */
package com.dallavan.checkappointment.model;

/**
 * 系统参数: one parameter of the settings list, by key.
 */
public class SystemConfigVo {
    private String parameterKey;
    private String parameterValue;

    public String getParameterKey() {
        return parameterKey;
    }

    public void setParameterKey(String parameterKey) {
        this.parameterKey = parameterKey;
    }

    public String getParameterValue() {
        return parameterValue;
    }

    public void setParameterValue(String parameterValue) {
        this.parameterValue = parameterValue;
    }
}
