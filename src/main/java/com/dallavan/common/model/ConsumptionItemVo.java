/*
 * A Parcelable so a record can be passed to another screen. Reading and writing must keep the same
 * field order. isLastOne starts false and is set by the code that builds the list.
 */
package com.dallavan.common.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One account record: a payment into the account or a charge, with its amount as text.
 */
public class ConsumptionItemVo implements Parcelable {
    public String itemName;
    /**
     * "yyyy-MM-dd HH:mm".
     */
    public String itemTime;
    public String itemAmount;
    public String tradeNo;
    public String payType;
    public boolean isLastOne;

    public ConsumptionItemVo() {
    }

    /**
     * Reads in the order writeToParcel writes, ending with the isLastOne byte.
     */
    protected ConsumptionItemVo(Parcel in) {
        itemName = in.readString();
        itemTime = in.readString();
        itemAmount = in.readString();
        tradeNo = in.readString();
        payType = in.readString();
        // Any non-zero byte reads as true.
        isLastOne = in.readByte() != 0;
    }

    public static final Creator<ConsumptionItemVo> CREATOR = new Creator<ConsumptionItemVo>() {
        @Override
        public ConsumptionItemVo createFromParcel(Parcel in) {
            return new ConsumptionItemVo(in);
        }

        @Override
        public ConsumptionItemVo[] newArray(int size) {
            return new ConsumptionItemVo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(itemName);
        dest.writeString(itemTime);
        dest.writeString(itemAmount);
        dest.writeString(tradeNo);
        dest.writeString(payType);
        // Written as a byte because Parcel.writeBoolean exists only from API 29.
        dest.writeByte((byte) (isLastOne ? 1 : 0));
    }

    /**
     * How it was paid, as the hospital names it.
     */
    public String getPayTypeStr() {
        // Returns payType unchanged, null when it is unset.
        return payType;
    }
}
