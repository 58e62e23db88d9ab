/*
 * Holds the confirmation details of one booked appointment as thirteen public string fields and
 * carries them between Android components through a Parcel. writeToParcel writes the fields in a
 * fixed order, and the Parcel constructor, reached through CREATOR, reads them back in that same
 * order, so the two lists must always be changed together.
 */
package com.dallavan.appoint.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 预约确认信息
 *
 */
public class AppointConfirmVo implements Parcelable {
    public String hospitalCode;         //医院编号
    public String hospitalName;         //医院名称
    public String hisOrderNumber;       //His预约单号
    public String source;               //号源类型
    public String workId;               //号源id
    public String serialNumber;         //预约序号
    public String clinicLocation;       //就诊地点
    public String clinicDescription;    //就诊描述
    /**
     * Kept as text here, while NumberVo stores the same kind of fee as a double.
     */
    public String regFee;               //挂号费
    public String endPayTime;           //截至支付时间
    public String patientCode;          //就诊人ID
    public String scheduleDate;         //日期
    public String recordId;             //预约id

    /**
     * Leaves every field null so the object can be filled field by field.
     */
    public AppointConfirmVo() {
    }


    @Override
    public int describeContents() {
        // Returns 0 because only strings are written and no file descriptors are involved.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.hospitalCode);
        dest.writeString(this.hospitalName);
        dest.writeString(this.hisOrderNumber);
        dest.writeString(this.source);
        dest.writeString(this.workId);
        dest.writeString(this.serialNumber);
        dest.writeString(this.clinicLocation);
        dest.writeString(this.clinicDescription);
        dest.writeString(this.regFee);
        dest.writeString(this.endPayTime);
        dest.writeString(this.patientCode);
        dest.writeString(this.scheduleDate);
        dest.writeString(this.recordId);
    }

    /**
     * Reads in exactly the order writeToParcel writes; a field written as null comes back as null.
     */
    protected AppointConfirmVo(Parcel in) {
        this.hospitalCode = in.readString();
        this.hospitalName = in.readString();
        this.hisOrderNumber = in.readString();
        this.source = in.readString();
        this.workId = in.readString();
        this.serialNumber = in.readString();
        this.clinicLocation = in.readString();
        this.clinicDescription = in.readString();
        this.regFee = in.readString();
        this.endPayTime = in.readString();
        this.patientCode = in.readString();
        this.scheduleDate = in.readString();
        this.recordId = in.readString();
    }

    /**
     * Android looks up this static field by name to rebuild instances; newArray only allocates an
     * array of nulls.
     */
    public static final Creator<AppointConfirmVo> CREATOR = new Creator<AppointConfirmVo>() {
        @Override
        public AppointConfirmVo createFromParcel(Parcel source) {
            return new AppointConfirmVo(source);
        }

        @Override
        public AppointConfirmVo[] newArray(int size) {
            return new AppointConfirmVo[size];
        }
    };
}
