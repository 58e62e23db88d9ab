/*
 * Parcels a whole bill together with its detail items, and answers which kind of bill it is from
 * feeTypeCode.
 */
package com.dallavan.pay.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * One bill of a visit waiting for payment (a prescription or a check list) with its items.
 * feeTypeCode: 1 western medicine, 2 patent medicine, 3 Chinese herbal medicine, 4 and 5 checks.
 */
public class ToPayMergingItemVo implements Parcelable {
    public String hospitalCode;
    public String emergencyNumber;
    public String feeNo;
    public String feeTypeCode;
    public String feeTypeName;
    public String departmentName;
    public long countDown;
    public double mergingSubtotal;
    public String takeWay;
    public boolean isSelected;
    public List<ToPayDetailItemVo> detailsItems;

    /**
     * True for codes 1, 2 and 3; check codes 4 and 5, null or any other code give false.
     */
    public boolean isPrescription() {
        return isWesternMedicine() || isChineseHerbalMedicine();
    }

    public boolean isChineseHerbalMedicine() {
        // Calling equals on the literal keeps a null code from throwing, here and in
        // isWesternMedicine.
        return "3".equals(feeTypeCode);
    }

    public boolean isWesternMedicine() {
        return "1".equals(feeTypeCode) || "2".equals(feeTypeCode);
    }

    public ToPayMergingItemVo() {
    }

    /**
     * Reads in writeToParcel's order: six strings, then the countdown long, the subtotal double,
     * takeWay, the selection byte and finally the typed item list.
     */
    protected ToPayMergingItemVo(Parcel in) {
        hospitalCode = in.readString();
        emergencyNumber = in.readString();
        feeNo = in.readString();
        feeTypeCode = in.readString();
        feeTypeName = in.readString();
        departmentName = in.readString();
        countDown = in.readLong();
        mergingSubtotal = in.readDouble();
        takeWay = in.readString();
        isSelected = in.readByte() != 0;
        // Reads what writeTypedList wrote, including a null list, and needs ToPayDetailItemVo to
        // be Parcelable with its CREATOR.
        detailsItems = in.createTypedArrayList(ToPayDetailItemVo.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(hospitalCode);
        dest.writeString(emergencyNumber);
        dest.writeString(feeNo);
        dest.writeString(feeTypeCode);
        dest.writeString(feeTypeName);
        dest.writeString(departmentName);
        dest.writeLong(countDown);
        dest.writeDouble(mergingSubtotal);
        dest.writeString(takeWay);
        // isSelected is written too, so a bill keeps its selection across screens.
        dest.writeByte((byte) (isSelected ? 1 : 0));
        dest.writeTypedList(detailsItems);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Lets Android rebuild bills and arrays of bills from a parcel.
     */
    public static final Creator<ToPayMergingItemVo> CREATOR = new Creator<ToPayMergingItemVo>() {
        @Override
        public ToPayMergingItemVo createFromParcel(Parcel source) {
            return new ToPayMergingItemVo(source);
        }

        @Override
        public ToPayMergingItemVo[] newArray(int size) {
            return new ToPayMergingItemVo[size];
        }
    };
}
