/*
 * Bundles a doctor and a patient object with meeting, business, connection and user/token strings
 * for a push payload. Parcelling writes the two nested objects first, then the plain fields. The
 * Parcel constructor reads them back in that order, loading each nested object through its own
 * class loader.
 */
package com.dallavan.hlwyy.pub.model.push;

import android.os.Parcel;
import android.os.Parcelable;

public class PushParamVo implements Parcelable {

    public PushDocVo doctor;
    public PushPatientVo patient;
    public String meetingId;
    public int connectStatus;
    public String businessId;
    public int businessType;
    public String startUserId;
    public String startToken;
    public String joinToken;
    public String joinUserId;

    public PushParamVo() {
    }

    protected PushParamVo(Parcel in) {
        // Nested objects must be read before the strings and ints, because writeToParcel writes
        // them first. When null was written, readParcelable gives back null.
        doctor = in.readParcelable(PushDocVo.class.getClassLoader());
        patient = in.readParcelable(PushPatientVo.class.getClassLoader());
        meetingId = in.readString();
        connectStatus = in.readInt();
        businessId = in.readString();
        businessType = in.readInt();
        startUserId = in.readString();
        startToken = in.readString();
        joinToken = in.readString();
        joinUserId = in.readString();
    }

    /**
     * Lets the framework recreate this object, and arrays of it, from a Parcel.
     */
    public static final Creator<PushParamVo> CREATOR = new Creator<PushParamVo>() {
        @Override
        public PushParamVo createFromParcel(Parcel in) {
            return new PushParamVo(in);
        }

        @Override
        public PushParamVo[] newArray(int size) {
            return new PushParamVo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeParcelable records the nested object's class name and then its own fields, so the
        // reader needs a class loader that can find that class. A null doctor or patient is
        // written as a null marker rather than failing.
        dest.writeParcelable(doctor, flags);
        dest.writeParcelable(patient, flags);
        dest.writeString(this.meetingId);
        dest.writeInt(this.connectStatus);
        dest.writeString(this.businessId);
        dest.writeInt(this.businessType);
        dest.writeString(this.startUserId);
        dest.writeString(this.startToken);
        dest.writeString(this.joinToken);
        dest.writeString(this.joinUserId);
    }

}
