/*
 * Describes one pharmacy offered for delivery or pickup: its identity, contact and location text,
 * price, decoction support and store type. writeToParcel writes the scalar fields to a Parcel, and
 * the protected constructor reads them back in exactly the same sequence. drugInfo, position and
 * drugCapacities are not part of that sequence.
 */
package com.dallavan.pay.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class DrugStoreInfoVo implements Parcelable {
    //药店唯一标识
    public String storeCode;
    //药店名称
    public String storeName;
    //药店地址
    public String address;
    //联系电话
    public String phone;
    //是否配送
    public String distribution;
    //是否自提
    public String selfExtraction;
    public String insuranceProvince;
    public String insuranceCity;
    //开店时间
    public String openTime;
    //合计支付费用
    public double totalPrice;
    //距离分布信息
    public String distance;
    //第三方平台编码
    public String operatePlatformStoreId;
    //煎煮费
    public String boilFeeAmount = "0";
    /**是否支持代煎, 0 不支持代煎; 1 支持代煎.*/
    public int decoctingFlag;
    /**
     * 配送药店类型
     * 1,医院药房,2,社会药店
     */
    public int storeType;
    public String msg;

    /**
     * These three fields are never parceled, so they stay null on a copy rebuilt from a Parcel.
     * Code that reads them after a parcel round trip gets null.
     */
    public List<DrugInfoVo> drugInfo;
    public PositionVo position;
    public List<DrugCapacity> drugCapacities;

    /**
     * These inner classes are non-static, so creating one in code needs an enclosing
     * DrugStoreInfoVo instance.
     */
    public class DrugCapacity {
        public int capacity;

    }


    public class DrugInfoVo {
        public String drugId;
        public String drugCode;
    }

    public class PositionVo {
        public double latitude;
        public double longitude;

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // totalPrice is written between selfExtraction and openTime, not in declaration order. The
        // constructor mirrors these exact positions and types, so any change must be made in both
        // places or every later field shifts.
        dest.writeString(this.storeCode);
        dest.writeString(this.storeName);
        dest.writeString(this.address);
        dest.writeString(this.phone);
        dest.writeString(this.distribution);
        dest.writeString(this.selfExtraction);
        dest.writeDouble(this.totalPrice);
        dest.writeString(this.openTime);
        dest.writeString(this.insuranceProvince);
        dest.writeString(this.insuranceCity);
        dest.writeString(this.msg);
        dest.writeString(this.distance);
        dest.writeString(this.operatePlatformStoreId);
        dest.writeString(this.boilFeeAmount);
        dest.writeInt(this.decoctingFlag);
        dest.writeInt(this.storeType);
    }

    public DrugStoreInfoVo() {
    }

    /**
     * Reading replaces the default "0" of boilFeeAmount with whatever string was written, null
     * included.
     */
    protected DrugStoreInfoVo(Parcel in) {
        this.storeCode = in.readString();
        this.storeName = in.readString();
        this.address = in.readString();
        this.phone = in.readString();
        this.distribution = in.readString();
        this.selfExtraction = in.readString();
        this.totalPrice = in.readDouble();
        this.openTime = in.readString();
        this.insuranceProvince = in.readString();
        this.insuranceCity = in.readString();
        this.msg = in.readString();
        this.distance = in.readString();
        this.operatePlatformStoreId = in.readString();
        this.boilFeeAmount = in.readString();
        this.decoctingFlag = in.readInt();
        this.storeType = in.readInt();
    }

    public static final Parcelable.Creator<DrugStoreInfoVo> CREATOR = new Parcelable.Creator<DrugStoreInfoVo>() {
        @Override
        public DrugStoreInfoVo createFromParcel(Parcel source) {
            return new DrugStoreInfoVo(source);
        }

        @Override
        public DrugStoreInfoVo[] newArray(int size) {
            return new DrugStoreInfoVo[size];
        }
    };
}
