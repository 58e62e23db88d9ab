/*
 * A department record with its hospital, made Parcelable so it can travel in an Intent or Bundle.
 */
package com.dallavan.intelligent.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 智能导诊匹配到的科室
 */
public class IntelligentDeptVo implements Parcelable {
    public String departmentCode;
    public String departmentName;
    public String hospitalCode;
    public String hospitalName;

    public IntelligentDeptVo() {
    }

    /**
     * Reads the fields in the same order that writeToParcel writes them; changing one order
     * without the other swaps the values.
     */
    protected IntelligentDeptVo(Parcel in) {
        departmentCode = in.readString();
        departmentName = in.readString();
        hospitalCode = in.readString();
        hospitalName = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(departmentCode);
        dest.writeString(departmentName);
        dest.writeString(hospitalCode);
        dest.writeString(hospitalName);
    }

    /**
     * Parcelable needs this static field, named CREATOR, so the framework can rebuild single
     * instances and arrays of them.
     */
    public static final Creator<IntelligentDeptVo> CREATOR = new Creator<IntelligentDeptVo>() {
        @Override
        public IntelligentDeptVo createFromParcel(Parcel in) {
            return new IntelligentDeptVo(in);
        }

        @Override
        public IntelligentDeptVo[] newArray(int size) {
            return new IntelligentDeptVo[size];
        }
    };
}
