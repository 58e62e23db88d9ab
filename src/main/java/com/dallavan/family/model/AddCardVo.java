/*
 * Carries a patient code, a card type, a card number and platformMpi between Android components as
 * a Parcelable. The Parcel constructor reads the four strings in the same order writeToParcel
 * writes them.
 */
package com.dallavan.family.model;

import android.os.Parcel;
import android.os.Parcelable;

public class AddCardVo implements Parcelable {
    public String patientCode;
    public String patientMedicalCardType;
    public String patientMedicalCardNumber;
    public String platformMpi;

    public AddCardVo() {
    }

    protected AddCardVo(Parcel in) {
        patientCode = in.readString();
        patientMedicalCardType = in.readString();
        patientMedicalCardNumber = in.readString();
        platformMpi = in.readString();
    }

    public static final Creator<AddCardVo> CREATOR = new Creator<AddCardVo>() {
        @Override
        public AddCardVo createFromParcel(Parcel in) {
            return new AddCardVo(in);
        }

        @Override
        public AddCardVo[] newArray(int size) {
            return new AddCardVo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(patientCode);
        dest.writeString(patientMedicalCardType);
        dest.writeString(patientMedicalCardNumber);
        dest.writeString(platformMpi);
    }
}
