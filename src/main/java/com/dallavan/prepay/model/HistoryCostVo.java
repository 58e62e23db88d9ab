/*
 * Holds one inpatient's past cost record as public fields: patient, hospital, stay numbers,
 * department, bed, dates, fee amounts, balances and a status flag. Android can pass it between
 * components as a Parcelable. The Parcel constructor reads the fields in exactly the order
 * writeToParcel writes them, and CREATOR rebuilds instances through that constructor, so the two
 * methods must always change together.
 */
package com.dallavan.prepay.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 住院患者历史费用记录
 */

public class HistoryCostVo implements Parcelable {
    public String patientName;//	病人姓名
    public String hospitalCode;//	医院代码
    public String hospitalName;//	医院名称
    public double selfFee;//	自负金额
    public double medicalExpensesCost;//	医报金额
    public String inHospitalRecordNumber;//	住院号
    public String inHospitalRecordCode;//	住院流水号
    public String departmentName;//	住院科室名称
    public String bedNumber;//	床位号
    public int status;//	状态标志
    public String inDate;//	入院时间
    public String outDate;//	出院时间
    public double totalFee;//	总费用
    public double totalBalance;//	总余额
    public double balance;//	可退余额
    public String otherDescription;//	描述

    public HistoryCostVo() {
    }

    /**
     * A Parcel holds values without field names, so this order must match writeToParcel exactly:
     * ten strings, five doubles and one int at fixed positions. Reading one slot out of order
     * shifts every value after it, for example reading a double where a string was written.
     */
    protected HistoryCostVo(Parcel in) {
        patientName = in.readString();
        hospitalCode = in.readString();
        hospitalName = in.readString();
        selfFee = in.readDouble();
        medicalExpensesCost = in.readDouble();
        inHospitalRecordNumber = in.readString();
        inHospitalRecordCode = in.readString();
        departmentName = in.readString();
        bedNumber = in.readString();
        status = in.readInt();
        inDate = in.readString();
        outDate = in.readString();
        totalFee = in.readDouble();
        totalBalance = in.readDouble();
        balance = in.readDouble();
        otherDescription = in.readString();
    }

    /**
     * The write order defines the layout the Parcel constructor depends on, so a new field must go
     * at the same position in both methods.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(patientName);
        dest.writeString(hospitalCode);
        dest.writeString(hospitalName);
        dest.writeDouble(selfFee);
        dest.writeDouble(medicalExpensesCost);
        dest.writeString(inHospitalRecordNumber);
        dest.writeString(inHospitalRecordCode);
        dest.writeString(departmentName);
        dest.writeString(bedNumber);
        dest.writeInt(status);
        dest.writeString(inDate);
        dest.writeString(outDate);
        dest.writeDouble(totalFee);
        dest.writeDouble(totalBalance);
        dest.writeDouble(balance);
        dest.writeString(otherDescription);
    }

    /**
     * Returns 0 because nothing written here is a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android looks up this static CREATOR by reflection to unparcel the class; newArray returns
     * an array of the requested size with every slot null.
     */
    public static final Creator<HistoryCostVo> CREATOR = new Creator<HistoryCostVo>() {
        @Override
        public HistoryCostVo createFromParcel(Parcel in) {
            return new HistoryCostVo(in);
        }

        @Override
        public HistoryCostVo[] newArray(int size) {
            return new HistoryCostVo[size];
        }
    };
}
