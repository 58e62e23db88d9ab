/*
 * Holds a doctor's department, name, phone, codes, header string and an int uid. It parcels them
 * in declaration order so another component can rebuild it, including when it is nested inside the
 * push parameter model.
 */
package com.dallavan.hlwyy.pub.model.push;

import android.os.Parcel;
import android.os.Parcelable;

public class PushDocVo implements Parcelable {

    public String departmentName;
    /**
     * Unlike the message models, uid is an int here, written with writeInt and read with readInt.
     */
    public int uid;
    public String doctorName;
    public String mobilePhone;
    public String departmentCode;
    public String doctorCode;
    public String header;

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.departmentName);
        dest.writeInt(this.uid);
        dest.writeString(this.doctorName);
        dest.writeString(this.mobilePhone);
        dest.writeString(this.departmentCode);
        dest.writeString(this.doctorCode);
        dest.writeString(this.header);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public PushDocVo() {
    }

    /**
     * Field order must stay in step with writeToParcel.
     */
    protected PushDocVo(Parcel in) {
        this.departmentName = in.readString();
        this.uid = in.readInt();
        this.doctorName = in.readString();
        this.mobilePhone = in.readString();
        this.departmentCode = in.readString();
        this.doctorCode = in.readString();
        this.header = in.readString();
    }

    public static final Creator<PushDocVo> CREATOR = new Creator<PushDocVo>() {
        @Override
        public PushDocVo createFromParcel(Parcel source) {
            return new PushDocVo(source);
        }

        @Override
        public PushDocVo[] newArray(int size) {
            return new PushDocVo[size];
        }
    };
}
