/*
 * Holds a patient's int uid and name, parcelled as an int followed by a string. It can also be
 * carried nested inside the push parameter model.
 */
package com.dallavan.hlwyy.pub.model.push;

import android.os.Parcel;
import android.os.Parcelable;

public class PushPatientVo implements Parcelable {

    public int uid;
    public String patientName;

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.uid);
        dest.writeString(this.patientName);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public PushPatientVo() {
    }

    /**
     * Reads the int then the string, matching the order used in writeToParcel.
     */
    protected PushPatientVo(Parcel in) {
        this.uid = in.readInt();
        this.patientName = in.readString();
    }

    public static final Creator<PushPatientVo> CREATOR = new Creator<PushPatientVo>() {
        @Override
        public PushPatientVo createFromParcel(Parcel source) {
            return new PushPatientVo(source);
        }

        @Override
        public PushPatientVo[] newArray(int size) {
            return new PushPatientVo[size];
        }
    };
}
