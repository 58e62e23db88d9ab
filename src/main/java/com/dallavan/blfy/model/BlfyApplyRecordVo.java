/*
 * Gives the list screens status predicates, status text and a status colour. The record is made
 * Parcelable by writing the whole object as one JSON string and parsing it back.
 */
package com.dallavan.blfy.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.JSON;
import com.dallavan.blfy.R;

/**
 * A copy application as the list shows it. copyApplyStatus: 1 awaiting check, 2 check passed,
 * 3 rejected, 4 cancelled; payStatus: 0 unpaid, 1 paid. copyApplyPayTimeEnd is the seconds left to
 * pay, counted from localCurrentTime (ms, stamped on receipt).
 */
public class BlfyApplyRecordVo implements Parcelable {
    public String copyApplyRecordId;
    public String patientName;
    public String hospitalName;
    public String visitingDepartmentName;
    public String hospitalizationNumber;
    public long applicationDate;
    public int copyApplyStatus;
    public int payStatus;
    public long copyApplyPayTimeEnd;
    public long localCurrentTime;
    public long payLeftTime;
    public double totalFee;
    public double copyFee;
    public double distributionFee;

    public boolean isUnChecked() {
        return copyApplyStatus == 1;
    }

    public boolean isCheckPassed() {
        return copyApplyStatus == 2;
    }

    public boolean isRejected() {
        return copyApplyStatus == 3;
    }

    /**
     * Only 0 counts as unpaid and only 1 as paid; any other payStatus fails both checks.
     */
    public boolean isUnPay() {
        return payStatus == 0;
    }

    public boolean isPayed() {
        return payStatus == 1;
    }

    public String getStatus() {
        switch (copyApplyStatus) {
            case 1:
                return "待审核";
            case 2:
                return "审核通过";
            case 3:
                return "审核驳回";
            case 4:
                return "已取消";
            // Unknown status codes show an empty label.
            default:
                return "";
        }
    }

    /**
     * Returns a colour resource id, not a colour value, so callers must resolve it; status 1,
     * status 4 and any unknown code share text_tips.
     */
    public int getStatusColor() {
        switch (copyApplyStatus) {
            case 2:
                return R.color.blfy_main;
            case 3:
                return R.color.blfy_red;
            default:
                return R.color.text_tips;
        }
    }

    public String getPayStatusStr() {
        // Any payStatus other than 1 shows the unpaid label.
        return isPayed() ? "已缴费" : "未缴费";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The whole object, subclass fields included, goes in as one fastjson string; CREATOR
        // reads it back with parseObject.
        dest.writeString(JSON.toJSONString(this));
    }

    public static final Creator<BlfyApplyRecordVo> CREATOR = new Creator<BlfyApplyRecordVo>() {
        @Override
        public BlfyApplyRecordVo createFromParcel(Parcel in) {
            return JSON.parseObject(in.readString(), BlfyApplyRecordVo.class);
        }

        @Override
        public BlfyApplyRecordVo[] newArray(int size) {
            return new BlfyApplyRecordVo[size];
        }
    };
}
