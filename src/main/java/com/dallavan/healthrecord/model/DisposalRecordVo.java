/*
 * Holds one outpatient procedure item as three public strings with getters; the amount stays text
 * and is never parsed here.
 */
package com.dallavan.healthrecord.model;

/**
 * 门诊处置项目
 */
public class DisposalRecordVo {
    public String projectName;
    public String projectAmout;
    public String projectUnit;

    public String getProjectName() {
        return projectName;
    }

    public String getProjectAmout() {
        return projectAmout;
    }

    public String getProjectUnit() {
        return projectUnit;
    }
}
