/*
 * A Serializable record of one hospitalization appointment. It combines the admission certificate
 * (prove code and date, doctor, department) with the booking (hospital, ward type, expected and
 * appointment dates) and the patient and contact details. Fields are read and written through
 * plain getters and setters with no validation, so every String may be null.
 */
package com.dallavan.hospitalization.model;

import java.io.Serializable;

/**
 * 住院预约记录 (recordId 0 = none; status 01 预约, 02 已确认, 03 已取消)
 */
public class HospitalizationAppointmentInfo implements Serializable {
    /**
     * No serialVersionUID is declared, so adding, removing or retyping a field changes the
     * computed one and breaks reading copies serialized before. recordId is an int, so an instance
     * whose setter was never called reads as 0.
     */
    private int recordId;
    /**
     * Compared as text, "01" and "1" differ, so checks must use the two-digit codes.
     */
    private String status;
    /**
     * Has the same name and type as the field in ElectronicResidentCardInfo and
     * HospitalizationAppointmentSubmitInfo.
     */
    private String hospitalProveCode;
    private String proveDate;
    private String doctorName;
    private String doctorCode;
    private String deptName;
    private String deptCode;
    private String personName;
    /**
     * The hospital is kept by name only; unlike the submit form, no hospital code is stored.
     */
    private String hospitalName;
    private String wardTypeName;
    /**
     * Both dates are Strings in whatever format was stored; nothing here orders or parses them.
     */
    private String expectDate;
    private String appointmentDate;
    private String certificateTypeText;
    private String certificateNo;
    /**
     * The patient's mobile and the contact person's name and phone are independent fields; setting
     * one never fills another.
     */
    private String patientMobile;
    private String contacts;
    private String contactsPhone;
    private String noticeWardName;

    public int getRecordId() {
        return recordId;
    }

    /**
     * There is no range check, so a negative id is stored as given.
     */
    public void setRecordId(int recordId) {
        this.recordId = recordId;
    }

    public String getStatus() {
        return status;
    }

    /**
     * Stored unchanged; a code outside the three listed, or null, is kept as it is.
     */
    public void setStatus(String status) {
        this.status = status;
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

    public String getPersonName() {
        return personName;
    }

    public void setPersonName(String personName) {
        this.personName = personName;
    }

    public String getHospitalName() {
        return hospitalName;
    }

    public void setHospitalName(String hospitalName) {
        this.hospitalName = hospitalName;
    }

    public String getWardTypeName() {
        return wardTypeName;
    }

    public void setWardTypeName(String wardTypeName) {
        this.wardTypeName = wardTypeName;
    }

    public String getExpectDate() {
        return expectDate;
    }

    public void setExpectDate(String expectDate) {
        this.expectDate = expectDate;
    }

    public String getAppointmentDate() {
        return appointmentDate;
    }

    public void setAppointmentDate(String appointmentDate) {
        this.appointmentDate = appointmentDate;
    }

    public String getCertificateTypeText() {
        return certificateTypeText;
    }

    public void setCertificateTypeText(String certificateTypeText) {
        this.certificateTypeText = certificateTypeText;
    }

    public String getCertificateNo() {
        return certificateNo;
    }

    public void setCertificateNo(String certificateNo) {
        this.certificateNo = certificateNo;
    }

    public String getPatientMobile() {
        return patientMobile;
    }

    public void setPatientMobile(String patientMobile) {
        this.patientMobile = patientMobile;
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

    public String getNoticeWardName() {
        return noticeWardName;
    }

    public void setNoticeWardName(String noticeWardName) {
        this.noticeWardName = noticeWardName;
    }
}
