/*
 * Holds one outpatient cost entry, with hospital, visit, invoice and payment fields, and is
 * Parcelable so it can be passed between Android components. Helpers turn invoiceStatus into a
 * label or a not-printed check, and shorten costDate to a day. The Parcel constructor and
 * writeToParcel handle the twelve string fields in the same order, so any new field must be added
 * at the same position on both sides.
 */
package com.dallavan.mzfy.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dallavan.baselib.util.DateUtil;

public class MzfyVo implements Parcelable {

    /**
     * 医院编码
     */
    public String hospitalCode;

    /**
     * 医院名称
     */
    public String hospitalName;

    /**
     * 就诊日期
     */
    public String costDate;

    /**
     * 就诊卡号
     */
    public String patientCode;

    /**
     * 发票号码
     */
    public String invoiceNumber;

    /**
     * 发票状态：1 未打印，2 已打印，3 已作废
     */
    public String invoiceStatus;

    /**
     * 就诊费用
     */
    public String costAmount;

    /**
     * 就诊科室
     */
    public String departmentName;

    /**
     * 就诊类型
     */
    public String outpatientType;

    /**
     * 就诊类型文本
     */
    public String outpatientTypeText;

    /**
     * 备注
     */
    public String remark;

    /**
     * 缴费单据号
     */
    public String paymentNumber;

    /**
     * invoiceStatus must not be null here, because a switch on a null String throws
     * NullPointerException. Codes other than 1, 2 and 3 return an empty string.
     */
    public String getInvoiceStatusStr() {
        switch (invoiceStatus) {
            case "1":
                return "未打印";
            case "2":
                return "已打印";
            case "3":
                return "已作废";
            default:
                return "";
        }
    }

    /**
     * Works even when invoiceStatus is null, since equals then returns false.
     */
    public boolean isUnPrintInvoice() {
        return "1".equals(invoiceStatus);
    }

    protected MzfyVo(Parcel in) {
        hospitalCode = in.readString();
        hospitalName = in.readString();
        costDate = in.readString();
        patientCode = in.readString();
        invoiceNumber = in.readString();
        invoiceStatus = in.readString();
        costAmount = in.readString();
        departmentName = in.readString();
        outpatientType = in.readString();
        outpatientTypeText = in.readString();
        remark = in.readString();
        paymentNumber = in.readString();
    }

    /**
     * Passes costDate with a date-and-time input pattern and a date-only output pattern, so
     * costDate is expected in the full date-time form; any other input is left to DateUtil to
     * handle.
     */
    public String getDate() {
        return DateUtil.formatDate(costDate, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd");
    }

    public static final Creator<MzfyVo> CREATOR = new Creator<MzfyVo>() {
        @Override
        public MzfyVo createFromParcel(Parcel in) {
            return new MzfyVo(in);
        }

        @Override
        public MzfyVo[] newArray(int size) {
            return new MzfyVo[size];
        }
    };

    public MzfyVo() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(hospitalCode);
        dest.writeString(hospitalName);
        dest.writeString(costDate);
        dest.writeString(patientCode);
        dest.writeString(invoiceNumber);
        dest.writeString(invoiceStatus);
        dest.writeString(costAmount);
        dest.writeString(departmentName);
        dest.writeString(outpatientType);
        dest.writeString(outpatientTypeText);
        dest.writeString(remark);
        dest.writeString(paymentNumber);
    }
}
