/*
 * Parcels one paid item, including the isLast flag, so items can travel between screens.
 */
package com.dallavan.pay.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One item of a paid invoice and where it is carried out. executionStatus: 0 and 1 not yet
 * carried out, 2 carried out.
 */
public class PayedItemVo implements Parcelable {
    public String itemName;
    public String execute;
    public String remark;
    public String executionStatus;
    public boolean isLast;

    /**
     * Only "2" counts as carried out; "0", "1", null or any other text gives false, and equals on
     * the literal keeps null from throwing.
     */
    public boolean isExecuted() {
        return "2".equals(executionStatus);
    }

    public PayedItemVo() {
    }

    /**
     * Reads in writeToParcel's order; isLast travels as one byte, and any non-zero byte reads as
     * true.
     */
    protected PayedItemVo(Parcel in) {
        itemName = in.readString();
        execute = in.readString();
        remark = in.readString();
        executionStatus = in.readString();
        isLast = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(itemName);
        dest.writeString(execute);
        dest.writeString(remark);
        dest.writeString(executionStatus);
        dest.writeByte((byte) (isLast ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Lets Android rebuild items and arrays of items from a parcel.
     */
    public static final Creator<PayedItemVo> CREATOR = new Creator<PayedItemVo>() {
        @Override
        public PayedItemVo createFromParcel(Parcel source) {
            return new PayedItemVo(source);
        }

        @Override
        public PayedItemVo[] newArray(int size) {
            return new PayedItemVo[size];
        }
    };
}
