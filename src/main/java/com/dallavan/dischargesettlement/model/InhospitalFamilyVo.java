/*
 * Parcelable holder of a patient card type, card number and admission record number, so the three
 * strings can travel in an Intent or a Bundle.
 */
package com.dallavan.dischargesettlement.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Patient card and admission number handed from the settlement home screen to the cost detail.
 */
public class InhospitalFamilyVo implements Parcelable {

    public String patientIdentityCardType;
    public String patientIdentityCardNumber;
    public String inHospitalRecordNumber;

    public InhospitalFamilyVo() {
    }

    /**
     * Reads the strings in the same order writeToParcel writes them; reordering one side without
     * the other swaps the values.
     */
    protected InhospitalFamilyVo(Parcel in) {
        patientIdentityCardType = in.readString();
        patientIdentityCardNumber = in.readString();
        inHospitalRecordNumber = in.readString();
    }

    /**
     * Android looks up this static CREATOR by name to rebuild the object from a parcel.
     */
    public static final Creator<InhospitalFamilyVo> CREATOR = new Creator<InhospitalFamilyVo>() {
        @Override
        public InhospitalFamilyVo createFromParcel(Parcel in) {
            return new InhospitalFamilyVo(in);
        }

        @Override
        public InhospitalFamilyVo[] newArray(int size) {
            return new InhospitalFamilyVo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(patientIdentityCardType);
        dest.writeString(patientIdentityCardNumber);
        dest.writeString(inHospitalRecordNumber);
    }
}
