/*
 * Carries an express delivery quote through Android parcels: the cost, the estimated arrival and
 * the delivery fee as strings, plus an int source flag.
 */
package com.dallavan.pay.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ExpressCostVo implements Parcelable {
    /**
     * 快递费用
     */
    public String expressCost;

    /**
     * 预计送达时间
     */
    public String estimatedTime;
    /**
     * 配送费
     */
    public String deliveryFee;

    /**
     * 标识:【区分费用由快递公司返回，还是递单返回，如果属性为空，属于第三方快递接口返回，快递公司-1，递单-2】
     */
    public int flag;

    public ExpressCostVo() {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Three strings are written and then one int, and the protected constructor reads them
        // back in the same order. The amounts stay strings, so no rounding happens in transit and
        // null values come back as null.
        dest.writeString(this.expressCost);
        dest.writeString(this.estimatedTime);
        dest.writeString(this.deliveryFee);
        dest.writeInt(this.flag);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    protected ExpressCostVo(Parcel in) {
        this.expressCost = in.readString();
        this.estimatedTime = in.readString();
        this.deliveryFee = in.readString();
        this.flag = in.readInt();
    }

    public static final Parcelable.Creator<ExpressCostVo> CREATOR = new Parcelable.Creator<ExpressCostVo>() {
        @Override
        public ExpressCostVo createFromParcel(Parcel source) {
            return new ExpressCostVo(source);
        }

        @Override
        public ExpressCostVo[] newArray(int size) {
            return new ExpressCostVo[size];
        }
    };
}
