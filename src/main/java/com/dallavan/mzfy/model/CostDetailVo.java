/*
 * Carries the details of one cost record: hospital, doctor, patient, payment and invoice fields,
 * plus a list of fee type groups in record. It is Parcelable, so it can be passed between Android
 * components. Three helpers turn the string status codes into display text or a drawable resource
 * id. writeToParcel and the Parcel constructor must handle the fields in the same order and with
 * the same types, because a Parcel is read back by position.
 */
package com.dallavan.mzfy.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.dallavan.mzfy.R;

import java.util.List;

public class CostDetailVo implements Parcelable {

    public String hospitalCode;

    public String hospitalName;

    public String departmentCode;

    public String departmentName;

    public String doctorName;

    public String doctorCode;

    public String medicalDate;

    public int patientMedicalCardType;

    public String patientMedicalCardNumber;

    public String patientCode;

    public String patientName;

    public String patientNature;

    public double payAmount;

    public double totalFee;

    public String medicalExpensesCost;

    public String settlementDetails;

    public String invoiceNumber;

    public String printStatus;

    public String payMode;

    public String payModeText;

    public String agtOrderNumber;

    public String payTime;

    public String refundTime;

    public String payStatus;

    public String refundNumber;

    /**
     * Each group holds its own details list, which the cost adapter uses to find the last child of
     * a group.
     */
    public List<CostDetailTypeGroupVo> record;

    /**
     * Maps printStatus codes 1, 2 and 3 to invoice status labels. Null, empty or any other code
     * gives an empty string, so the result can always be set as text.
     */
    public String getInvoiceStatusText() {
        if (TextUtils.isEmpty(printStatus)) return "";
        switch (printStatus) {
            case "1":
                return "发票未打印";
            case "2":
                return "发票已打印";
            case "3":
                return "发票已作废";
        }
        return "";
    }

    /**
     * Uses the same scheme for payStatus: 1, 2 and 3 map to payment status labels, and anything
     * else maps to an empty string.
     */
    public String getPayStatusText() {
        if (TextUtils.isEmpty(payStatus)) return "";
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

    /**
     * Returns 0 for a null or empty payStatus, the paid drawable for 1, and the refund drawable
     * for 2, 3 and any other non-empty code. Only an empty status therefore yields no resource id.
     */
    public int getPayStatusBgRes() {
        if (TextUtils.isEmpty(payStatus)) return 0;
        switch (payStatus) {
            case "1":
                return R.drawable.mzfy_detail_payed;
            case "2":
            case "3":
            default:
                return R.drawable.mzfy_detail_refund;
        }
    }

    public CostDetailVo() {
    }

    /**
     * Reads in exactly the order writeToParcel writes. The card type is the only int and the two
     * amounts are the only doubles, so inserting or moving a field on one side alone shifts every
     * later read.
     */
    protected CostDetailVo(Parcel in) {
        hospitalCode = in.readString();
        hospitalName = in.readString();
        departmentCode = in.readString();
        departmentName = in.readString();
        doctorName = in.readString();
        doctorCode = in.readString();
        medicalDate = in.readString();
        patientMedicalCardType = in.readInt();
        patientMedicalCardNumber = in.readString();
        patientCode = in.readString();
        patientName = in.readString();
        patientNature = in.readString();
        payAmount = in.readDouble();
        totalFee = in.readDouble();
        medicalExpensesCost = in.readString();
        settlementDetails = in.readString();
        invoiceNumber = in.readString();
        printStatus = in.readString();
        payMode = in.readString();
        payModeText = in.readString();
        agtOrderNumber = in.readString();
        payTime = in.readString();
        refundTime = in.readString();
        payStatus = in.readString();
        refundNumber = in.readString();
    }

    /**
     * Android uses this to rebuild instances from a Parcel through the protected constructor, and
     * to size arrays of them.
     */
    public static final Creator<CostDetailVo> CREATOR = new Creator<CostDetailVo>() {
        @Override
        public CostDetailVo createFromParcel(Parcel in) {
            return new CostDetailVo(in);
        }

        @Override
        public CostDetailVo[] newArray(int size) {
            return new CostDetailVo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(hospitalCode);
        dest.writeString(hospitalName);
        dest.writeString(departmentCode);
        dest.writeString(departmentName);
        dest.writeString(doctorName);
        dest.writeString(doctorCode);
        dest.writeString(medicalDate);
        dest.writeInt(patientMedicalCardType);
        dest.writeString(patientMedicalCardNumber);
        dest.writeString(patientCode);
        dest.writeString(patientName);
        dest.writeString(patientNature);
        dest.writeDouble(payAmount);
        dest.writeDouble(totalFee);
        dest.writeString(medicalExpensesCost);
        dest.writeString(settlementDetails);
        dest.writeString(invoiceNumber);
        dest.writeString(printStatus);
        dest.writeString(payMode);
        dest.writeString(payModeText);
        dest.writeString(agtOrderNumber);
        dest.writeString(payTime);
        dest.writeString(refundTime);
        dest.writeString(payStatus);
        dest.writeString(refundNumber);
    }
}
