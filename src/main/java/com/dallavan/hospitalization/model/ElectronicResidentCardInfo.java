/*
 * A plain Serializable holder for one electronic admission certificate, so it can travel in an
 * Intent extra or a Bundle. Each field is a String behind a getter and a setter that perform no
 * checks.
 */
package com.dallavan.hospitalization.model;

import java.io.Serializable;

/**
 * 电子住院证
 */
public class ElectronicResidentCardInfo implements Serializable {
    /**
     * No serialVersionUID is declared, so the default one follows the class shape; adding or
     * renaming fields stops older serialized copies from loading.
     */
    private String hospitalProveCode;
    private String diagnosis;
    /**
     * The department and the doctor each come as a name plus a code.
     */
    private String deptName;
    private String deptCode;
    private String doctorName;
    private String doctorCode;
    /**
     * The date stays text; nothing here parses or validates it.
     */
    private String proveDate;

    public String getHospitalProveCode() {
        return hospitalProveCode;
    }

    public void setHospitalProveCode(String hospitalProveCode) {
        this.hospitalProveCode = hospitalProveCode;
    }

    public String getDiagnosis() {
        return diagnosis;
    }

    public void setDiagnosis(String diagnosis) {
        this.diagnosis = diagnosis;
    }

    public String getDeptName() {
        return deptName;
    }

    public void setDeptName(String deptName) {
        this.deptName = deptName;
    }

    public String getDeptCode() {
        return deptCode;
    }

    public void setDeptCode(String deptCode) {
        this.deptCode = deptCode;
    }

    public String getDoctorName() {
        return doctorName;
    }

    public void setDoctorName(String doctorName) {
        this.doctorName = doctorName;
    }

    public String getDoctorCode() {
        return doctorCode;
    }

    public void setDoctorCode(String doctorCode) {
        this.doctorCode = doctorCode;
    }

    public String getProveDate() {
        return proveDate;
    }

    public void setProveDate(String proveDate) {
        this.proveDate = proveDate;
    }
}
