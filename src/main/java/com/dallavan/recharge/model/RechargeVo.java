/*
 * Parcelable holder for three amounts kept as strings: unpaid, account balance and payment. The
 * two Spannable getters parse their string and format it, returning null when the field is null or
 * not a number. The balance getter does not parse; it only prefixes a currency sign and uses
 * "0.00" for null. writeToParcel and the Parcel constructor must keep the same field order,
 * because the parcel is read back by position.
 */
package com.dallavan.recharge.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Spannable;

import com.dallavan.common.util.LogUtils;
import com.dallavan.common.util.PriceFormatUtils;

public class RechargeVo implements Parcelable {
    public String unpaidAmount;  //待缴费用
    public String accountBalance;  //账户余额
    public String paymentAmount;

    public String getAccountBalance() {
        // The balance is shown as stored, not reformatted; for example "12.3" becomes "¥ 12.3" and
        // null becomes "¥ 0.00".
        return "¥ " + (accountBalance == null ? "0.00" : accountBalance);
    }

    /**
     * The context parameter plays no part in the formatting. Callers must handle a null result
     * both for a missing value and for one that does not parse.
     */
    public Spannable getUnpaidAmount(Context context) {
        if (unpaidAmount != null) {
            try {
                return PriceFormatUtils.formatPrice(Double.parseDouble(unpaidAmount), 12, 14);
            } catch (Exception e) {
                LogUtils.error("TAG", e.getMessage());
            }
        }
        return null;
    }

    public Spannable getPaymentAmount(Context context) {
        if (paymentAmount != null) {
            try {
                return PriceFormatUtils.formatPrice(Double.parseDouble(paymentAmount), 12, 14);
            } catch (Exception e) {
                LogUtils.error("TAG", e.getMessage());
            }
        }
        return null;
    }

    public RechargeVo() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.unpaidAmount);
        dest.writeString(this.accountBalance);
        dest.writeString(this.paymentAmount);
    }

    protected RechargeVo(Parcel in) {
        this.unpaidAmount = in.readString();
        this.accountBalance = in.readString();
        this.paymentAmount = in.readString();
    }

    public static final Creator<RechargeVo> CREATOR = new Creator<RechargeVo>() {
        @Override
        public RechargeVo createFromParcel(Parcel source) {
            return new RechargeVo(source);
        }

        @Override
        public RechargeVo[] newArray(int size) {
            return new RechargeVo[size];
        }
    };
}
