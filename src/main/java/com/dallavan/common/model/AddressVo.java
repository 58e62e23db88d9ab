/*
 * A Parcelable so an address can travel in an Intent or Bundle between screens. The Parcel
 * constructor must read the fields in exactly the order writeToParcel writes them. Changing one
 * without the other shifts every later value.
 */
package com.dallavan.common.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dallavan.common.util.StringUtils;

/**
 * A shipping address of the user.
 */
public class AddressVo implements Parcelable {
    public int id;
    public String consigneeName;
    public String consigneePhone;
    public String province;
    public String provinceId;
    public String city;
    public String cityId;
    public String county;
    public String countyId;
    public String detailedAddress;
    /**
     * 1 for the default address, 0 otherwise.
     */
    public int isDefault;

    public AddressVo() {
    }

    /**
     * Reads the same eleven values, in the same order, that writeToParcel writes.
     */
    protected AddressVo(Parcel in) {
        id = in.readInt();
        consigneeName = in.readString();
        consigneePhone = in.readString();
        province = in.readString();
        provinceId = in.readString();
        city = in.readString();
        cityId = in.readString();
        county = in.readString();
        countyId = in.readString();
        detailedAddress = in.readString();
        isDefault = in.readInt();
    }

    /**
     * Android looks up this static field by the name CREATOR when it unparcels the class.
     */
    public static final Creator<AddressVo> CREATOR = new Creator<AddressVo>() {
        @Override
        public AddressVo createFromParcel(Parcel in) {
            return new AddressVo(in);
        }

        @Override
        public AddressVo[] newArray(int size) {
            return new AddressVo[size];
        }
    };

    @Override
    public int describeContents() {
        // No file descriptors are written, so this is 0.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(consigneeName);
        dest.writeString(consigneePhone);
        dest.writeString(province);
        dest.writeString(provinceId);
        dest.writeString(city);
        dest.writeString(cityId);
        dest.writeString(county);
        dest.writeString(countyId);
        dest.writeString(detailedAddress);
        dest.writeInt(isDefault);
    }

    public boolean isDefaultAddress() {
        return isDefault == 1;
    }

    public String getProvinceCityAreaStr() {
        // Joins the parts in the order province, city, county; getAddress adds detailedAddress
        // last.
        return StringUtils.joinWithoutSpace(province, city, county);
    }

    public String getAddress() {
        return StringUtils.joinWithoutSpace(province, city, county, detailedAddress);
    }
}
