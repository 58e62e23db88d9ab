/*
 * A user's profile (birthdate, contact, address parts, id number, sex code) plus their card list,
 * passed between Android components as a Parcelable. writeToParcel and the Parcel constructor list
 * all twenty fields in the same order, reading longs, ints and strings with the matching Parcel
 * calls; the two lists must stay in step field by field.
 */
package com.dallavan.family.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dallavan.common.model.CardVo;

import java.util.ArrayList;
import java.util.List;

public class UserDetailVo implements Parcelable {

    public long birthdate;
    public String streetstr;
    public String mobile;
    public String cityid;
    public String provinceid;
    public String realname;
    public int uid;
    public String addressstr;
    public String districtid;
    public String nationality;
    public String idcard;
    public String cardtype;
    public String detailadr;
    public int sexcode;
    public String streetid;
    public List<CardVo> cards;
    public String nation;
    public String province;
    public String city;
    public String area;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order of these writes is the format: any added or moved field must move at the same
        // place in the Parcel constructor.
        dest.writeLong(this.birthdate);
        dest.writeString(this.streetstr);
        dest.writeString(this.mobile);
        dest.writeString(this.cityid);
        dest.writeString(this.provinceid);
        dest.writeString(this.realname);
        dest.writeInt(this.uid);
        dest.writeString(this.addressstr);
        dest.writeString(this.districtid);
        dest.writeString(this.nationality);
        dest.writeString(this.idcard);
        dest.writeString(this.cardtype);
        dest.writeString(this.detailadr);
        dest.writeInt(this.sexcode);
        dest.writeString(this.streetid);
        dest.writeList(this.cards);
        dest.writeString(this.nation);
        dest.writeString(this.province);
        dest.writeString(this.city);
        dest.writeString(this.area);
    }

    public UserDetailVo() {
    }

    protected UserDetailVo(Parcel in) {
        this.birthdate = in.readLong();
        this.streetstr = in.readString();
        this.mobile = in.readString();
        this.cityid = in.readString();
        this.provinceid = in.readString();
        this.realname = in.readString();
        this.uid = in.readInt();
        this.addressstr = in.readString();
        this.districtid = in.readString();
        this.nationality = in.readString();
        this.idcard = in.readString();
        this.cardtype = in.readString();
        this.detailadr = in.readString();
        this.sexcode = in.readInt();
        this.streetid = in.readString();
        // Reads into a fresh list, so cards is never null after unparceling even if it was null
        // when written.
        this.cards = new ArrayList<>();
        // Passing CardVo's class loader lets the Parcel rebuild the CardVo entries written by
        // writeList.
        in.readList(this.cards, CardVo.class.getClassLoader());
        this.nation = in.readString();
        this.province = in.readString();
        this.city = in.readString();
        this.area = in.readString();
    }

    public static final Parcelable.Creator<UserDetailVo> CREATOR = new Parcelable.Creator<UserDetailVo>() {
        @Override
        public UserDetailVo createFromParcel(Parcel source) {
            return new UserDetailVo(source);
        }

        @Override
        public UserDetailVo[] newArray(int size) {
            return new UserDetailVo[size];
        }
    };
}
