/*
 * Holds a stay's names, dates and record number as strings, and parcels itself as one JSON string
 * so it can travel in an Intent or Bundle.
 */
package com.dallavan.blfy.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.JSON;

/**
 * A hospital stay of the patient.
 */
public class BlfyInHospRecordVo implements Parcelable {
    public String patientName;
    public String departmentName;
    public String inDate;
    public String outDate;
    public String inHospitalRecordNumber;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the whole object as fastjson text; flags are ignored.
        dest.writeString(JSON.toJSONString(this));
    }

    public static final Creator<BlfyInHospRecordVo> CREATOR = new Creator<BlfyInHospRecordVo>() {
        @Override
        public BlfyInHospRecordVo createFromParcel(Parcel in) {
            // Rebuilds the record by parsing that text back into this class.
            return JSON.parseObject(in.readString(), BlfyInHospRecordVo.class);
        }

        @Override
        public BlfyInHospRecordVo[] newArray(int size) {
            return new BlfyInHospRecordVo[size];
        }
    };
}
