/*
 * A hit counts as a doctor when doctorCode is non-empty and as a department otherwise. The type
 * label and the display text both branch on isDoc.
 */
package com.dallavan.appoint.model;

/**
 * One search hit: a doctor (with the department) or a department.
 */
public class SearchVo {
    public String doctorCode;
    public String doctorName;
    public String departmentCode;
    public String departmentName;

    public boolean isDoc() {
        return doctorCode != null && !doctorCode.isEmpty();
    }

    public String getTypeStr() {
        return isDoc() ? "医生" : "科室";
    }

    /**
     * A doctor shows as "doctorName(departmentName)"; a department shows as its name alone.
     */
    public String getStr() {
        return isDoc() ? doctorName + "(" + departmentName + ")" : departmentName;
    }
}
