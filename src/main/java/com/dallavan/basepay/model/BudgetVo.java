/*
 * Carries one payment budget's amounts, order numbers and remaining payment time between Android
 * components as a Parcelable: writeToParcel flattens the six fields, and CREATOR rebuilds an
 * object through the Parcel constructor, which reads them back.
 */
package com.dallavan.basepay.model;

import android.os.Parcel;
import android.os.Parcelable;

public class BudgetVo implements Parcelable {

    //实际支付的金额
    public String payAmount;
    //  结算详情
    public String settlementDetails;
    //外部支付订单号
    public String outOrderNumber;
    //  剩余支付时间
    public long remainingPaymentTime;
    //  应该支付的金额
    public String totalFee;
    //  支付预算单号
    public String paymentBudgetNumber;

    public BudgetVo() {
    }

    /**
     * Must read in exactly the order writeToParcel writes: five strings, with the long in fourth
     * place. Adding, removing or reordering a field in only one of the two methods moves every
     * later value into the wrong field.
     */
    protected BudgetVo(Parcel in) {
        payAmount = in.readString();
        settlementDetails = in.readString();
        outOrderNumber = in.readString();
        remainingPaymentTime = in.readLong();
        totalFee = in.readString();
        paymentBudgetNumber = in.readString();
    }

    public static final Creator<BudgetVo> CREATOR = new Creator<BudgetVo>() {
        @Override
        public BudgetVo createFromParcel(Parcel in) {
            return new BudgetVo(in);
        }

        @Override
        public BudgetVo[] newArray(int size) {
            return new BudgetVo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(payAmount);
        dest.writeString(settlementDetails);
        dest.writeString(outOrderNumber);
        dest.writeLong(remainingPaymentTime);
        dest.writeString(totalFee);
        dest.writeString(paymentBudgetNumber);
    }

}
