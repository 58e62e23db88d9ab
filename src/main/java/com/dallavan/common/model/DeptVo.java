/*
 * A Parcelable with two text fields. The constructor reads departmentId and then departmentName,
 * in the same order writeToParcel writes them. Reordering either side swaps the values.
 */
package com.dallavan.common.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A department of the hospital.
 */
public class DeptVo implements Parcelable {
    public String departmentId;
    public String departmentName;

    public DeptVo() {
    }

    /**
     * Reads in the order writeToParcel writes.
     */
    protected DeptVo(Parcel in) {
        departmentId = in.readString();
        departmentName = in.readString();
    }

    public static final Creator<DeptVo> CREATOR = new Creator<DeptVo>() {
        @Override
        public DeptVo createFromParcel(Parcel in) {
            return new DeptVo(in);
        }

        @Override
        public DeptVo[] newArray(int size) {
            return new DeptVo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(departmentId);
        dest.writeString(departmentName);
    }
}
