/*
 * A bean with a getter and setter for each private field, plus two public time fields. It is made
 * Parcelable so that a whole item can travel in an Intent extra between the list, detail and
 * booking screens. A Parcel holds no field names, so the Parcel constructor and writeToParcel must
 * read and write the fields in the same order and with matching types; CREATOR is how the system
 * rebuilds an item from the extra.
 */
package com.dallavan.checkappointment.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One check item of a patient, with its booking (appointmentSign 1) when it has one; passed to
 * the booking screens as the "appointmentItem" extra.
 */
public class PatientAppointmentVo implements Parcelable {
    private String checkRequestNumber;
    private String patientName;
    private String patientSex;
    private String patientAge;
    private String checkItemName;
    private String mattersNeedingAttention;
    private String checkAddress;
    private int feeStatus;
    private String paymentPage;
    private String bedNumber;
    private String patientNumber;
    private String appointmentDepartmentName;
    private String timePeriod;
    private int signInSign;
    private String appointmentRecordId;
    /**
     * A boxed Long so that a missing countdown stays null instead of 0; it goes through writeValue
     * and readValue so that null survives the parcel.
     */
    private Long automaticCancellationRemainingSeconds;
    private String appointmentDateTime;
    /**
     * Public and without accessors, yet carried in the parcel like the other fields.
     */
    public String checkStartTime;
    public String checkEndTime;

    /**
     * Leaves every field at its default: null for the strings and the Long, 0 for the two ints.
     */
    public PatientAppointmentVo() {
    }

    public String getCheckRequestNumber() {
        return checkRequestNumber;
    }

    public void setCheckRequestNumber(String checkRequestNumber) {
        this.checkRequestNumber = checkRequestNumber;
    }

    public String getPatientName() {
        return patientName;
    }

    public void setPatientName(String patientName) {
        this.patientName = patientName;
    }

    public String getPatientSex() {
        return patientSex;
    }

    public void setPatientSex(String patientSex) {
        this.patientSex = patientSex;
    }

    public String getPatientAge() {
        return patientAge;
    }

    public void setPatientAge(String patientAge) {
        this.patientAge = patientAge;
    }

    public String getCheckItemName() {
        return checkItemName;
    }

    public void setCheckItemName(String checkItemName) {
        this.checkItemName = checkItemName;
    }

    public String getMattersNeedingAttention() {
        return mattersNeedingAttention;
    }

    public void setMattersNeedingAttention(String mattersNeedingAttention) {
        this.mattersNeedingAttention = mattersNeedingAttention;
    }

    public String getCheckAddress() {
        return checkAddress;
    }

    public void setCheckAddress(String checkAddress) {
        this.checkAddress = checkAddress;
    }

    public int getFeeStatus() {
        return feeStatus;
    }

    public void setFeeStatus(int feeStatus) {
        this.feeStatus = feeStatus;
    }

    public String getPaymentPage() {
        return paymentPage;
    }

    public void setPaymentPage(String paymentPage) {
        this.paymentPage = paymentPage;
    }

    public String getBedNumber() {
        return bedNumber;
    }

    public void setBedNumber(String bedNumber) {
        this.bedNumber = bedNumber;
    }

    public String getPatientNumber() {
        return patientNumber;
    }

    public void setPatientNumber(String patientNumber) {
        this.patientNumber = patientNumber;
    }

    public String getAppointmentDepartmentName() {
        return appointmentDepartmentName;
    }

    public void setAppointmentDepartmentName(String appointmentDepartmentName) {
        this.appointmentDepartmentName = appointmentDepartmentName;
    }

    public String getTimePeriod() {
        return timePeriod;
    }

    public void setTimePeriod(String timePeriod) {
        this.timePeriod = timePeriod;
    }

    public int getSignInSign() {
        return signInSign;
    }

    public void setSignInSign(int signInSign) {
        this.signInSign = signInSign;
    }

    public String getAppointmentRecordId() {
        return appointmentRecordId;
    }

    public void setAppointmentRecordId(String appointmentRecordId) {
        this.appointmentRecordId = appointmentRecordId;
    }

    public Long getAutomaticCancellationRemainingSeconds() {
        return automaticCancellationRemainingSeconds;
    }

    public void setAutomaticCancellationRemainingSeconds(Long automaticCancellationRemainingSeconds) {
        this.automaticCancellationRemainingSeconds = automaticCancellationRemainingSeconds;
    }

    public String getAppointmentDateTime() {
        return appointmentDateTime;
    }

    public void setAppointmentDateTime(String appointmentDateTime) {
        this.appointmentDateTime = appointmentDateTime;
    }

    /**
     * Reads in exactly the order writeToParcel writes. A new field must be added at the same place
     * in both, or every later field is read from the wrong slot; for example, reading feeStatus
     * with readInt where a string was written would misread it and shift everything after it.
     */
    protected PatientAppointmentVo(Parcel in) {
        checkRequestNumber = in.readString();
        patientName = in.readString();
        patientSex = in.readString();
        patientAge = in.readString();
        checkItemName = in.readString();
        mattersNeedingAttention = in.readString();
        checkAddress = in.readString();
        feeStatus = in.readInt();
        paymentPage = in.readString();
        bedNumber = in.readString();
        patientNumber = in.readString();
        appointmentDepartmentName = in.readString();
        timePeriod = in.readString();
        signInSign = in.readInt();
        appointmentRecordId = in.readString();
        // readValue pairs with writeValue and gives null back when null was written; the cast
        // matches the Long that was stored.
        automaticCancellationRemainingSeconds = (Long) in.readValue(Long.class.getClassLoader());
        appointmentDateTime = in.readString();
        checkStartTime = in.readString();
        checkEndTime = in.readString();
    }

    /**
     * flags is not used. Every field is written in declaration order, the two public times last,
     * and the Parcel constructor reads them in the same order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(checkRequestNumber);
        dest.writeString(patientName);
        dest.writeString(patientSex);
        dest.writeString(patientAge);
        dest.writeString(checkItemName);
        dest.writeString(mattersNeedingAttention);
        dest.writeString(checkAddress);
        dest.writeInt(feeStatus);
        dest.writeString(paymentPage);
        dest.writeString(bedNumber);
        dest.writeString(patientNumber);
        dest.writeString(appointmentDepartmentName);
        dest.writeString(timePeriod);
        dest.writeInt(signInSign);
        dest.writeString(appointmentRecordId);
        // writeValue stores a type tag along with the value, which is what lets a null Long make
        // the round trip.
        dest.writeValue(automaticCancellationRemainingSeconds);
        dest.writeString(appointmentDateTime);
        dest.writeString(checkStartTime);
        dest.writeString(checkEndTime);
    }

    @Override
    public int describeContents() {
        // 0 declares that the contents hold no file descriptors.
        return 0;
    }

    /**
     * newArray only sizes an array, and createFromParcel delegates to the protected Parcel
     * constructor.
     */
    public static final Creator<PatientAppointmentVo> CREATOR = new Creator<PatientAppointmentVo>() {
        @Override
        public PatientAppointmentVo createFromParcel(Parcel in) {
            return new PatientAppointmentVo(in);
        }

        @Override
        public PatientAppointmentVo[] newArray(int size) {
            return new PatientAppointmentVo[size];
        }
    };
}
