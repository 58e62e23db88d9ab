/*
 * Holds a patient's identity details (mpiId, name, ID document type and number) behind getters and
 * setters, and passes them between Android components as a Parcelable. writeToParcel and the
 * Parcel constructor handle the four strings in the same order, which the positional Parcel format
 * requires.
 */
package com.dallavan.checkappointment.model;

import android.os.Parcel;
import android.os.Parcelable;

public class PatientInfoVo implements Parcelable {

    private String mpiId;
    private String patientName;
    private String patientIdCardType;
    private String patientIdCardNumber;

    public String getMpiId() {
        return mpiId;
    }

    public void setMpiId(String mpiId) {
        this.mpiId = mpiId;
    }

    public PatientInfoVo() {
    }

    /**
     * Reads in the order writeToParcel writes: mpiId, patientName, patientIdCardType,
     * patientIdCardNumber. Reordering either side would put values into the wrong fields without
     * any error, because all four are strings.
     */
    protected PatientInfoVo(Parcel in) {
        this.mpiId = in.readString();
        this.patientName = in.readString();
        this.patientIdCardType = in.readString();
        this.patientIdCardNumber = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Any field may be null; writeString records a null so the constructor reads it back as
        // null.
        dest.writeString(this.mpiId);
        dest.writeString(this.patientName);
        dest.writeString(this.patientIdCardType);
        dest.writeString(this.patientIdCardNumber);
    }

    /**
     * Android calls this to rebuild single instances and sized arrays from a Parcel.
     */
    public static final Creator<PatientInfoVo> CREATOR = new Creator<PatientInfoVo>() {
        @Override
        public PatientInfoVo createFromParcel(Parcel source) {
            return new PatientInfoVo(source);
        }

        @Override
        public PatientInfoVo[] newArray(int size) {
            return new PatientInfoVo[size];
        }
    };

    public String getPatientName() {
        return patientName;
    }

    public void setPatientName(String patientName) {
        this.patientName = patientName;
    }

    public String getPatientIdCardType() {
        return patientIdCardType;
    }

    public void setPatientIdCardType(String patientIdCardType) {
        this.patientIdCardType = patientIdCardType;
    }

    public String getPatientIdCardNumber() {
        return patientIdCardNumber;
    }

    public void setPatientIdCardNumber(String patientIdCardNumber) {
        this.patientIdCardNumber = patientIdCardNumber;
    }
}
