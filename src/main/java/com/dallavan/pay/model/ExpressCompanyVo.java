/*
 * Parcels the carrier's code and name so a carrier can pass between screens.
 */
package com.dallavan.pay.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A carrier the hospital delivers with.
 */
public class ExpressCompanyVo implements Parcelable {
    public String deliveryModeCode;
    public String deliveryModeName;

    public ExpressCompanyVo() {
    }

    /**
     * Reads the code and then the name, the order writeToParcel writes them; the two methods must
     * change together.
     */
    protected ExpressCompanyVo(Parcel in) {
        deliveryModeCode = in.readString();
        deliveryModeName = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(deliveryModeCode);
        dest.writeString(deliveryModeName);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Lets Android rebuild carriers and arrays of them from a parcel.
     */
    public static final Creator<ExpressCompanyVo> CREATOR = new Creator<ExpressCompanyVo>() {
        @Override
        public ExpressCompanyVo createFromParcel(Parcel source) {
            return new ExpressCompanyVo(source);
        }

        @Override
        public ExpressCompanyVo[] newArray(int size) {
            return new ExpressCompanyVo[size];
        }
    };
}
