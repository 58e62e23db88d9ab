/*
 * Represents one paid fee record: invoice and payment numbers, dates, patient, amounts, pay and
 * invoice status, and its list of cost items. Helper methods turn the payStatus code into a
 * success flag, a label and a background drawable, and isUnExecuted scans costList for items whose
 * executionStatus is 0 or 1. Every field, costList included, is parceled in declaration order.
 */
package com.dallavan.pay.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.dallavan.pay.R;

import java.util.List;

public class PayedVo implements Parcelable {
    public String invoiceNumber;
    public String paymentNumber;
    public String takeWay;
    public String costDate;
    public String medicalDate;
    public String patientName;
    public double payAmount;
    public String invoiceStatus;
    public String payStatus;
    public String diagnosisRecordId;
    public String feeDate;
    public String barCode;
    public String tollCollectorName;
    public String tollCollector;
    public String hospitalCode;
    public double totalFee;

    public List<PayedItemVo> costList;

    /**
     * The literal comes first, so a null payStatus gives false instead of throwing.
     */
    public boolean isPaySuccess() {
        return "1".equals(payStatus);
    }

    /**
     * Returns true at the first item whose executionStatus is "0" or "1". An empty list gives
     * false, and a null costList throws NullPointerException, so callers need a list to be
     * present.
     */
    public boolean isUnExecuted() {
        for (PayedItemVo itemVo : costList) {
            if ("0".equals(itemVo.executionStatus)
                    || "1".equals(itemVo.executionStatus)) {
                return true;
            }
        }
        return false;
    }

    public String getPayStatusText() {
        // This guard is needed because a switch on a null String throws NullPointerException. For
        // example, payStatus "3" yields the refunded label, while "4" falls through to an empty
        // string.
        if (TextUtils.isEmpty(payStatus)) {
            return "";
        }
        switch (payStatus) {
            case "1":
                return "已支付";
            case "2":
                return "未支付";
            case "3":
                return "已退款";
        }
        return "";
    }

    public int getPayStatusBgRes() {
        if (TextUtils.isEmpty(payStatus)) {
            return 0;
        }
        switch (payStatus) {
            // Codes "2" and "3" share the refund background. An empty, null or unknown code
            // returns 0, which is never a valid resource id.
            case "1":
                return R.drawable.pay_bg_payed;
            case "2":
            case "3":
                return R.drawable.pay_bg_refund;
        }
        return 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public PayedVo() {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.invoiceNumber);
        dest.writeString(this.paymentNumber);
        dest.writeString(this.takeWay);
        dest.writeString(this.costDate);
        dest.writeString(this.medicalDate);
        dest.writeString(this.patientName);
        dest.writeDouble(this.payAmount);
        dest.writeString(this.invoiceStatus);
        dest.writeString(this.payStatus);
        dest.writeString(this.diagnosisRecordId);
        dest.writeString(this.feeDate);
        dest.writeString(this.barCode);
        dest.writeString(this.tollCollectorName);
        dest.writeString(this.tollCollector);
        dest.writeString(this.hospitalCode);
        dest.writeDouble(this.totalFee);
        // The items go through PayedItemVo's own parceling, and the constructor rebuilds the list
        // with PayedItemVo.CREATOR. A null list comes back as null.
        dest.writeTypedList(this.costList);
    }

    protected PayedVo(Parcel in) {
        this.invoiceNumber = in.readString();
        this.paymentNumber = in.readString();
        this.takeWay = in.readString();
        this.costDate = in.readString();
        this.medicalDate = in.readString();
        this.patientName = in.readString();
        this.payAmount = in.readDouble();
        this.invoiceStatus = in.readString();
        this.payStatus = in.readString();
        this.diagnosisRecordId = in.readString();
        this.feeDate = in.readString();
        this.barCode = in.readString();
        this.tollCollectorName = in.readString();
        this.tollCollector = in.readString();
        this.hospitalCode = in.readString();
        this.totalFee = in.readDouble();
        this.costList = in.createTypedArrayList(PayedItemVo.CREATOR);
    }

    public static final Creator<PayedVo> CREATOR = new Creator<PayedVo>() {
        @Override
        public PayedVo createFromParcel(Parcel source) {
            return new PayedVo(source);
        }

        @Override
        public PayedVo[] newArray(int size) {
            return new PayedVo[size];
        }
    };
}
