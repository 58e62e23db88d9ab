/*
 * Describes one hospital visit card, with its holder's details and a QR code string, and parcels
 * it field by field in a fixed order. It can also build a display label that hides the middle of
 * long card numbers.
 */
package com.dallavan.common.model;

import android.os.Parcel;
import android.os.Parcelable;

public class HisCardVo implements Parcelable {

    public String patientName;            //就诊人
    public String patientCode;
    public String patientSex;
    public String patientBirthday;
    public String patientMobile;
    public String patientMedicalCardNumber;            //就诊卡号
    public int patientMedicalCardType;            //就诊卡类型
    public String patientMedicalCardName;            //就诊卡名称
    public String patientMedicalCardNumberQRCode;            //就诊卡号二维码
    public boolean isLastOne;

    public HisCardVo() {
    }

    /**
     * The order of reads here mirrors writeToParcel one to one.
     */
    protected HisCardVo(Parcel in) {
        patientName = in.readString();
        patientCode = in.readString();
        patientSex = in.readString();
        patientBirthday = in.readString();
        patientMobile = in.readString();
        patientMedicalCardNumber = in.readString();
        patientMedicalCardType = in.readInt();
        patientMedicalCardName = in.readString();
        patientMedicalCardNumberQRCode = in.readString();
        // The boolean travels as a single byte, 1 for true and 0 for false, because writeToParcel
        // stores it with writeByte; any non-zero byte reads back as true.
        isLastOne = in.readByte() != 0;
    }

    public static final Creator<HisCardVo> CREATOR = new Creator<HisCardVo>() {
        @Override
        public HisCardVo createFromParcel(Parcel in) {
            return new HisCardVo(in);
        }

        @Override
        public HisCardVo[] newArray(int size) {
            return new HisCardVo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(patientName);
        dest.writeString(patientCode);
        dest.writeString(patientSex);
        dest.writeString(patientBirthday);
        dest.writeString(patientMobile);
        dest.writeString(patientMedicalCardNumber);
        dest.writeInt(patientMedicalCardType);
        dest.writeString(patientMedicalCardName);
        dest.writeString(patientMedicalCardNumberQRCode);
        dest.writeByte((byte) (isLastOne ? 1 : 0));
    }

    /**
     * 获取就诊卡的信息，卡号超过10位时中间用****遮挡
     */
    public String getCardInfo() {
        // Numbers longer than 10 characters keep only the first 5 and last 5 around the mask, so a
        // 12-character number 123456789012 becomes 12345****89012 after the card name and a
        // hyphen; a number of exactly 10 characters is shown whole.
        if (patientMedicalCardNumber.length() > 10) {
            return patientMedicalCardName + "-" + patientMedicalCardNumber.substring(0, 5) + "****" + patientMedicalCardNumber.substring(patientMedicalCardNumber.length() - 5, patientMedicalCardNumber.length());
        } else {
            return patientMedicalCardName + "-" + patientMedicalCardNumber;
        }
    }
}
