/*
 * A Serializable carrier for a hospitalization booking. It holds the patient's identity and
 * mobile, the hospital, department and doctor as name plus code pairs, the contact person, the
 * certificate and relation, the admission certificate code and date, and recordId. Accessors store
 * and return values as given, so nothing here validates input or fills in defaults.
 */
package com.dallavan.hospitalization.model;

import java.io.Serializable;

/**
 * 住院预约提交信息, handed from the confirm-info screen to the submit screen
 */
public class HospitalizationAppointmentSubmitInfo implements Serializable {
    /**
     * No serialVersionUID is declared, so changing the fields changes the computed one, and copies
     * serialized under the old shape fail to load.
     */
    private String patientName;
    private String patientCode;
    private String patientMobile;
    /**
     * The hospital is kept by both name and code, while HospitalizationAppointmentInfo keeps only
     * the name.
     */
    private String hospitalName;
    private String hospitalCode;
    private String deptName;
    private String deptCode;
    private String doctorCode;
    private String doctorName;
    /**
     * contacts and contactsPhone describe a contact person, separate from patientName and
     * patientMobile.
     */
    private String contacts;
    private String contactsPhone;
    private String certificateNo;
    /**
     * Named certificateType here, while HospitalizationAppointmentInfo keeps certificateTypeText.
     */
    private String certificateType;
    /**
     * relation is free text; no allowed values are checked.
     */
    private String relation;
    /**
     * hospitalProveCode and proveDate have the same names and types as in
     * ElectronicResidentCardInfo.
     */
    private String hospitalProveCode;
    private String proveDate;
    /**
     * A plain int with no null state, so it reads 0 when never set.
     */
    private int recordId;

    public String getPatientName() {
        return patientName;
    }

    public void setPatientName(String patientName) {
        this.patientName = patientName;
    }

    public String getPatientCode() {
        return patientCode;
    }

    public void setPatientCode(String patientCode) {
        this.patientCode = patientCode;
    }

    public String getPatientMobile() {
        return patientMobile;
    }

    public void setPatientMobile(String patientMobile) {
        this.patientMobile = patientMobile;
    }

    public String getHospitalName() {
        return hospitalName;
    }

    public void setHospitalName(String hospitalName) {
        this.hospitalName = hospitalName;
    }

    public String getHospitalCode() {
        return hospitalCode;
    }

    public void setHospitalCode(String hospitalCode) {
        this.hospitalCode = hospitalCode;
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

    public String getDoctorCode() {
        return doctorCode;
    }

    public void setDoctorCode(String doctorCode) {
        this.doctorCode = doctorCode;
    }

    public String getDoctorName() {
        return doctorName;
    }

    public void setDoctorName(String doctorName) {
        this.doctorName = doctorName;
    }

    public String getContacts() {
        return contacts;
    }

    public void setContacts(String contacts) {
        this.contacts = contacts;
    }

    public String getContactsPhone() {
        return contactsPhone;
    }

    public void setContactsPhone(String contactsPhone) {
        this.contactsPhone = contactsPhone;
    }

    public String getCertificateNo() {
        return certificateNo;
    }

    public void setCertificateNo(String certificateNo) {
        this.certificateNo = certificateNo;
    }

    public String getCertificateType() {
        return certificateType;
    }

    /**
     * Stored verbatim, and null clears it.
     */
    public void setCertificateType(String certificateType) {
        this.certificateType = certificateType;
    }

    public String getRelation() {
        return relation;
    }

    public void setRelation(String relation) {
        this.relation = relation;
    }

    public String getHospitalProveCode() {
        return hospitalProveCode;
    }

    public void setHospitalProveCode(String hospitalProveCode) {
        this.hospitalProveCode = hospitalProveCode;
    }

    public String getProveDate() {
        return proveDate;
    }

    public void setProveDate(String proveDate) {
        this.proveDate = proveDate;
    }

    public int getRecordId() {
        return recordId;
    }

    /**
     * There is no check, so any int, 0 or negative included, is stored.
     */
    public void setRecordId(int recordId) {
        this.recordId = recordId;
    }
}
