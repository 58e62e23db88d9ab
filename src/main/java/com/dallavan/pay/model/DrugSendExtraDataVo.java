/*
 * Holds the receiver address and the delivery mode code chosen for sending drugs, and carries both
 * across Android parcels.
 */
package com.dallavan.pay.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dallavan.common.model.AddressVo;

public class DrugSendExtraDataVo implements Parcelable {
    public AddressVo receiverAddressVo;
    /**
     * 寄送方式
     */
    public String deliveryModeCode;
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The address is written first and the string second. The protected constructor reads them
        // in this same order, and a null address comes back as null.
        dest.writeParcelable(this.receiverAddressVo, flags);
        dest.writeString(this.deliveryModeCode);
    }

    public DrugSendExtraDataVo() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    protected DrugSendExtraDataVo(Parcel in) {
        // AddressVo's own class loader is passed so that its CREATOR can be found.
        this.receiverAddressVo = in.readParcelable(AddressVo.class.getClassLoader());
        this.deliveryModeCode = in.readString();
    }

    public static final Parcelable.Creator<DrugSendExtraDataVo> CREATOR = new Parcelable.Creator<DrugSendExtraDataVo>() {
        @Override
        public DrugSendExtraDataVo createFromParcel(Parcel source) {
            return new DrugSendExtraDataVo(source);
        }

        @Override
        public DrugSendExtraDataVo[] newArray(int size) {
            return new DrugSendExtraDataVo[size];
        }
    };
}
