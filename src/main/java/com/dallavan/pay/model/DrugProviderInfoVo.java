/*
 * Wraps a list of drug store records as a Parcelable and hands each element to DrugStoreInfoVo's
 * own parceling.
 */
package com.dallavan.pay.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class DrugProviderInfoVo implements Parcelable {
    public List<DrugStoreInfoVo> storesInfo;

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each element is written by DrugStoreInfoVo.writeToParcel, so only the fields that class
        // parcels survive. A null list is read back as null.
        dest.writeTypedList(this.storesInfo);
    }

    public DrugProviderInfoVo() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    protected DrugProviderInfoVo(Parcel in) {
        this.storesInfo = in.createTypedArrayList(DrugStoreInfoVo.CREATOR);
    }

    public static final Parcelable.Creator<DrugProviderInfoVo> CREATOR = new Parcelable.Creator<DrugProviderInfoVo>() {
        @Override
        public DrugProviderInfoVo createFromParcel(Parcel source) {
            return new DrugProviderInfoVo(source);
        }

        @Override
        public DrugProviderInfoVo[] newArray(int size) {
            return new DrugProviderInfoVo[size];
        }
    };
}
