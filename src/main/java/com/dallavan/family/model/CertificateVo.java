/*
 * Parcels a family member's phone and card list so the record can travel in Intent extras; the
 * card list goes through fastjson text on both the write and the read.
 */
package com.dallavan.family.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.JSON;
import com.dallavan.common.model.CardVo;

import java.util.List;

/**
 * An archive record found for a family member: its reserved phone and medical cards. The cards
 * travel in the parcel as JSON text, since CardVo is not Parcelable.
 */
public class CertificateVo implements Parcelable {
    public String phone;
    public List<CardVo> listMedicalCard;

    public CertificateVo() {
    }

    /**
     * Reads in the order writeToParcel writes, phone first and then the card JSON; swapping either
     * side would misalign both values.
     */
    protected CertificateVo(Parcel in) {
        phone = in.readString();
        listMedicalCard = JSON.parseArray(in.readString(), CardVo.class);
    }

    /**
     * Parcelable requires this static CREATOR, which rebuilds each instance through the protected
     * constructor.
     */
    public static final Creator<CertificateVo> CREATOR = new Creator<CertificateVo>() {
        @Override
        public CertificateVo createFromParcel(Parcel in) {
            return new CertificateVo(in);
        }

        @Override
        public CertificateVo[] newArray(int size) {
            return new CertificateVo[size];
        }
    };

    /**
     * Returns zero because the parcel holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(phone);
        dest.writeString(JSON.toJSONString(listMedicalCard));
    }
}
