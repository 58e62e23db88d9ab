/*
 * Describes one line of a bill awaiting payment: fee, unit, item code and name, prescription
 * number, remark, item number and specification. All of them are parceled in declaration order.
 */
package com.dallavan.pay.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dallavan.common.util.StringUtils;

public class ToPayDetailItemVo implements Parcelable {
    public double fee;
    public String unit;
    public String itemCode;
    public String itemName;
    //处方号
    public String recipeNumber;
    //项目备注
    public String itemRemark;
    public String itemNumber;
    public String specifications;

    /**
     * This method shares the field's name but returns display text. It passes itemNumber and unit,
     * in that order, to StringUtils.joinWithoutSpace and returns the joined result, while the raw
     * field stays unchanged and is what gets parceled.
     */
    public String getItemNumber(){

        return StringUtils.joinWithoutSpace(new String[]{itemNumber, unit});
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // fee is the only double and goes first. The seven strings follow in declaration order and
        // match the protected constructor read for read.
        dest.writeDouble(this.fee);
        dest.writeString(this.unit);
        dest.writeString(this.itemCode);
        dest.writeString(this.itemName);
        dest.writeString(this.recipeNumber);
        dest.writeString(this.itemRemark);
        dest.writeString(this.itemNumber);
        dest.writeString(this.specifications);
    }

    public ToPayDetailItemVo() {
    }

    protected ToPayDetailItemVo(Parcel in) {
        this.fee = in.readDouble();
        this.unit = in.readString();
        this.itemCode = in.readString();
        this.itemName = in.readString();
        this.recipeNumber = in.readString();
        this.itemRemark = in.readString();
        this.itemNumber = in.readString();
        this.specifications = in.readString();
    }

    public static final Parcelable.Creator<ToPayDetailItemVo> CREATOR = new Parcelable.Creator<ToPayDetailItemVo>() {
        @Override
        public ToPayDetailItemVo createFromParcel(Parcel source) {
            return new ToPayDetailItemVo(source);
        }

        @Override
        public ToPayDetailItemVo[] newArray(int size) {
            return new ToPayDetailItemVo[size];
        }
    };
}
