/*
 * Pairs a pay mode code with its display name for express delivery and parcels the two strings,
 * code first and name second.
 */
package com.dallavan.pay.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ExpressPayModeVo implements Parcelable {
    public String payModeCode;
    public String payModeName;

    public ExpressPayModeVo() {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.payModeCode);
        dest.writeString(this.payModeName);
    }

    /**
     * Reads in the order they were written, payModeCode then payModeName; swapping either side
     * would exchange the two values.
     */
    protected ExpressPayModeVo(Parcel in) {
        this.payModeCode = in.readString();
        this.payModeName = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android looks this field up by the exact name CREATOR when unparceling.
     */
    public static final Creator<ExpressPayModeVo> CREATOR = new Creator<ExpressPayModeVo>() {
        @Override
        public ExpressPayModeVo createFromParcel(Parcel source) {
            return new ExpressPayModeVo(source);
        }

        @Override
        public ExpressPayModeVo[] newArray(int size) {
            return new ExpressPayModeVo[size];
        }
    };
}
