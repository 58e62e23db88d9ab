/*
 * Two public strings, read and written directly with no accessors.
 */
package com.dallavan.healthrecord.model;

/**
 * 病历文书: 模板名称及其网页地址
 */
public class PatientMedicalRecordVo {
    public String templateClassName;
    public String webAddress;
}
