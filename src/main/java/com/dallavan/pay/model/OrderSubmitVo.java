/*
 * Holds the result of submitting a drug order: the order id, remaining time, total fee and payment
 * trade number, plus the delivering store's and the sending hospital's names, contacts and
 * coordinates. It is a Parcelable whose protected constructor reads the same sixteen values that
 * writeToParcel writes, in the same sequence.
 */
package com.dallavan.pay.model;

import android.os.Parcel;
import android.os.Parcelable;

public class OrderSubmitVo implements Parcelable {
    public String orderId;
    public long remainingTime;
    /**
     * 总金额
     */
    public double totalFee;
    /**
     * 订单流水号(paygw)
     */
    public String outTradeNo;
    /**
     * 配送药店编码
     */
    public String storeCode;
    /**
     * 配送药店名称
     */
    public String storeName;
    /**
     * 配送药店电话
     */
    public String storePhone;
    /**
     * 配送药店地址
     */
    public String storeAddress;
    /**
     * 配送药店经度
     */
    public String storeLongitude;
    /**
     * 配送药店纬度
     */
    public String storeLatitude;
    /**
     * 发送医院编码
     */
    public String hospitalCode;
    /**
     * 发送医院名称
     */
    public String hospitalName;
    /**
     * 发送医院电话
     */
    public String hospitalPhone;
    /**
     * 发送医院地址
     */
    public String hospitalAddress;
    /**
     * 发送医院经度
     */
    public double hospitalLongitude;
    /**
     * 发送医院纬度
     */
    public double hospitalLatitude;

    public OrderSubmitVo() {

    }

    @Override
    public int describeContents() {
        return 0;
    }


    /**
     * The sequence is orderId, remainingTime, totalFee, the six store strings, the four hospital
     * strings, outTradeNo, then the two hospital doubles. outTradeNo comes late even though it is
     * declared third, and this constructor must keep matching writeToParcel.
     */
    protected OrderSubmitVo(Parcel in) {
        this.orderId = in.readString();
        this.remainingTime = in.readLong();
        this.totalFee = in.readDouble();
        this.storeCode = in.readString();
        this.storeName = in.readString();
        this.storePhone = in.readString();
        this.storeAddress = in.readString();
        // Store coordinates are strings while hospital coordinates are doubles, so they use
        // readString and readDouble respectively. Mixing up the calls would misread the parcel.
        this.storeLongitude = in.readString();
        this.storeLatitude = in.readString();
        this.hospitalCode = in.readString();
        this.hospitalName = in.readString();
        this.hospitalPhone = in.readString();
        this.hospitalAddress = in.readString();
        this.outTradeNo = in.readString();
        this.hospitalLongitude = in.readDouble();
        this.hospitalLatitude = in.readDouble();
    }

    public static final Creator<OrderSubmitVo> CREATOR = new Creator<OrderSubmitVo>() {
        @Override
        public OrderSubmitVo createFromParcel(Parcel source) {
            return new OrderSubmitVo(source);
        }

        @Override
        public OrderSubmitVo[] newArray(int size) {
            return new OrderSubmitVo[size];
        }
    };

    /**
     * This method comes after CREATOR in the source, but its write order is what the constructor
     * relies on. A new field must be added at the same position on both sides.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.orderId);
        dest.writeLong(this.remainingTime);
        dest.writeDouble(this.totalFee);
        dest.writeString(this.storeCode);
        dest.writeString(this.storeName);
        dest.writeString(this.storePhone);
        dest.writeString(this.storeAddress);
        dest.writeString(this.storeLongitude);
        dest.writeString(this.storeLatitude);
        dest.writeString(this.hospitalCode);
        dest.writeString(this.hospitalName);
        dest.writeString(this.hospitalPhone);
        dest.writeString(this.hospitalAddress);
        dest.writeString(this.outTradeNo);
        dest.writeDouble(this.hospitalLongitude);
        dest.writeDouble(this.hospitalLatitude);
    }
}
