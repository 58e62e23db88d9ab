/*
 * Carries one region's numeric id and display title between screens as a Parcelable. The Parcel
 * constructor reads the fields in the same order writeToParcel writes them, id then title, and
 * Android rebuilds instances and arrays through CREATOR.
 */
package com.dallavan.address.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One region of the province / city / county levels (getRegionLevelList).
 */
public class CommonAddressVo implements Parcelable {
    public int id;
    public String title;

    public CommonAddressVo() {
    }

    /**
     * Must stay in step with writeToParcel: a new field has to be written and read at the same
     * position in both, or every later field is read wrongly.
     */
    protected CommonAddressVo(Parcel in) {
        id = in.readInt();
        title = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(title);
    }

    public static final Creator<CommonAddressVo> CREATOR = new Creator<CommonAddressVo>() {
        @Override
        public CommonAddressVo createFromParcel(Parcel in) {
            return new CommonAddressVo(in);
        }

        @Override
        public CommonAddressVo[] newArray(int size) {
            return new CommonAddressVo[size];
        }
    };
}
