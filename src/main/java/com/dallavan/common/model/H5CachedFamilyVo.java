/*
 * Holds one family member's patient record, with identity, contact, card balance and a nested list
 * of hospital cards, so Android can pass it between components as a Parcelable. writeToParcel
 * flattens the fields in a fixed order. The Parcel constructor, reached through CREATOR, reads
 * them back in that same order and hands each nested card to HisCardVo's own parcel format.
 */
package com.dallavan.common.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class H5CachedFamilyVo implements Parcelable {

    public int activated;       //是否激活
    public String birthdate;       //出生日期
    public String cardtype;       //证件类型
    public String certificationValidityPeriod;       //证件有效期
    public List<HisCardVo> hisBusCardList;       //就诊卡列表
    public int id;
    public String idcard;       //证件号码
    public String mobile;       //手机号码
    public int patientBusCardBalance;       //就诊卡余额
    public String patientcode;       //就诊人id
    public String patientcodeNumber;
    public String realname;       //真实姓名
    public String relation;       //与本人关系
    public int sexcode;       //性别
    public int uid;

    public H5CachedFamilyVo() {
    }

    /**
     * Although declared after the no-arg constructor, these two fields are still parcelled, and
     * they are written and read last in both directions.
     */
    public int patientMedicalCardType;
    public String patientMedicalCardNumber;

    /**
     * Reads values strictly in the order writeToParcel wrote them; a field added, removed or
     * reordered in one method must be changed the same way in the other, or every later field is
     * read from the wrong bytes.
     */
    protected H5CachedFamilyVo(Parcel in) {
        activated = in.readInt();
        birthdate = in.readString();
        cardtype = in.readString();
        certificationValidityPeriod = in.readString();
        // Rebuilds the card list with HisCardVo.CREATOR to match writeTypedList, so how the list
        // is laid out inside the parcel depends on what HisCardVo writes.
        hisBusCardList = in.createTypedArrayList(HisCardVo.CREATOR);
        id = in.readInt();
        idcard = in.readString();
        mobile = in.readString();
        patientBusCardBalance = in.readInt();
        patientcode = in.readString();
        patientcodeNumber = in.readString();
        realname = in.readString();
        relation = in.readString();
        sexcode = in.readInt();
        uid = in.readInt();
        patientMedicalCardType = in.readInt();
        patientMedicalCardNumber = in.readString();
    }

    public static final Creator<H5CachedFamilyVo> CREATOR = new Creator<H5CachedFamilyVo>() {
        @Override
        public H5CachedFamilyVo createFromParcel(Parcel in) {
            return new H5CachedFamilyVo(in);
        }

        @Override
        public H5CachedFamilyVo[] newArray(int size) {
            return new H5CachedFamilyVo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(activated);
        parcel.writeString(birthdate);
        parcel.writeString(cardtype);
        parcel.writeString(certificationValidityPeriod);
        parcel.writeTypedList(hisBusCardList);
        parcel.writeInt(id);
        parcel.writeString(idcard);
        parcel.writeString(mobile);
        parcel.writeInt(patientBusCardBalance);
        parcel.writeString(patientcode);
        parcel.writeString(patientcodeNumber);
        parcel.writeString(realname);
        parcel.writeString(relation);
        parcel.writeInt(sexcode);
        parcel.writeInt(uid);
        parcel.writeInt(patientMedicalCardType);
        parcel.writeString(patientMedicalCardNumber);
    }
}
