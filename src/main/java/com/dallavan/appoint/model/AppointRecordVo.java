/*
 * Describes one appointment or registration record and turns its raw server fields into display
 * text. Status codes drive the labels: orderStatus maps to fixed Chinese labels and state checks,
 * and payStatus maps to localized strings and a highlight color. Time getters reformat "yyyy-MM-dd
 * HH:mm:ss" text into "HH:mm". The object travels between Android components as a Parcel:
 * writeToParcel and the Parcel constructor share one field order, which differs from the
 * declaration order.
 */
package com.dallavan.appoint.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.dallavan.appoint.R;
import com.dallavan.baselib.util.DateUtil;
import com.dallavan.baselib.util.DimenUtil;

import java.util.List;

/**
 * 挂号信息（预约记录和挂号记录的基本对象）
 *                  
 */
public class AppointRecordVo implements Parcelable {
    public String hospitalCode;             //院区编码
    public String hospitalName;             //医院名称
    public String departmentCode;           //科室编码
    public String departmentName;           //科室名称
    public String doctorCode;               //医生编码
    public String doctorName;               //医生名称
    public String scheduleDate;             //排班日期
    public String beginTime;                //开始时间
    public String endTime;                  //结束时间
    public String hisOrderNumber;           //HIS挂号流水号
    /**
     * 1待就诊  2取消  3爽约  4已取号
     */
    public int orderStatus;
    /**
     * 1已缴费  2待缴费  其他为支付超时
     */
    public int payStatus;                   //缴费状态
    public String commitTime;               //挂号时间
    public String regFee;                   //挂号费用
    public String doctorLevel;              //医生级别
    public String currentDate;              //当前时间
    public String outOrderNumber;           //外部挂号单号
    public String invoiceNumber;            //票据号码
    public String patientName;              //就诊人
    public String agtOrderNumber;           //第三方平台交易单号
    public String endPayTime;               //支付截止时间
    public String serialNumber;             //号码
    public String voucher;                  //凭证识别号
    public String recordId;
    public String patientMedicalCardNumber; // 就诊卡号
    public int patientMedicalCardType;      //卡类型

    /**
     * Carried through the Parcel with localCurrentTime; the shown code does not read either value.
     */
    public long remainingPaymentTime;   //剩余支付时间
    public long localCurrentTime;

    public String departmentLocation;

    public int isEvaluable;
    public List<String> picList;

    public AppointRecordVo() {
    }

    /**
     * When the card number is null or empty, only the name is returned; otherwise the card number
     * is appended in brackets, so name "A" with card "123" gives "A(123)".
     */
    public String getNameCardStr() {
        if (TextUtils.isEmpty(patientMedicalCardNumber))
            return patientName;

        return patientName + "(" + patientMedicalCardNumber + ")";
    }

    /**
     * Returns the formatted "HH:mm" form, not the raw field, so code needing the full timestamp
     * must read beginTime directly.
     */
    public String getBeginTime() {
        return DateUtil.formatDate(beginTime, "yyyy-MM-dd HH:mm:ss", "HH:mm");
    }

    public String getEndTime() {
        return DateUtil.formatDate(endTime, "yyyy-MM-dd HH:mm:ss", "HH:mm");
    }

    public String getDiagnoseTime() {
        // "yyyy-MM-dd HH:mm" is 16 characters long, so any shorter begin time, or an empty one,
        // yields "" rather than a partial string.
        if (TextUtils.isEmpty(beginTime) || beginTime.length() < "yyyy-MM-dd HH:mm".length())
            return "";

        // Uses the raw beginTime but the formatted end time, so a slot from 08:30:00 to 09:00:00
        // reads as "<date> 08:30-09:00".
        return beginTime.substring(0, "yyyy-MM-dd HH:mm".length()) + "-" + getEndTime();
    }

    public String getPayStatusStr(Context context) {
        // 2 means unpaid and 1 means paid; any other value, including the default 0 of an unset
        // field, shows the pay-timeout text.
        if (payStatus == 2) {
            return DimenUtil.getString(R.string.common_un_pay);
        } else if (payStatus == 1) {
            return DimenUtil.getString(R.string.common_payed);
        } else {
            return DimenUtil.getString(R.string.common_pay_timeout);
        }
    }

    /**
     * @param lightPayStatus 待支付状态是否高亮
     */
    public int getPayStatusColor(boolean lightPayStatus, Context context) {
        // Highlights only an unpaid record when the caller asks for it; paid, timed-out, or
        // non-highlighted records all use the tips color.
        if (payStatus == 2 && lightPayStatus) {
            return ContextCompat.getColor(context, R.color.deep_orange);
        } else {
            return ContextCompat.getColor(context, R.color.text_tips);
        }
    }

    public String getOrderStatusStr() {
        // Labels follow the orderStatus codes in the field doc; an unknown code returns null, so
        // callers must handle a missing label.
        switch (orderStatus) {
            case 1:
                return "待就诊";
            case 2:
                return "取消";
            case 3:
                return "爽约";
            case 4:
                return "已取号";
            default:
                return null;
        }
    }

    public boolean isToDiagnose() {
        return orderStatus == 1;
    }

    public boolean isCanceled() {
        return orderStatus == 2;
    }

    /**
     * Uses the same code 2 that getPayStatusStr treats as unpaid.
     */
    public boolean isUnPay() {
        return payStatus == 2;
    }

    public boolean showAppointAgain() {
        // True for every status except 1, including 0 and unknown codes, so only records still
        // waiting to be seen hide the book-again option.
        return orderStatus != 1;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order differs from the declaration order, with hospitalName before
        // hospitalCode and regFee after patientName, and the read constructor must match it
        // exactly or values shift into the wrong fields.
        dest.writeString(this.hospitalName);
        dest.writeString(this.hospitalCode);
        dest.writeString(this.departmentCode);
        dest.writeString(this.departmentName);
        dest.writeString(this.doctorCode);
        dest.writeString(this.doctorName);
        dest.writeString(this.scheduleDate);
        dest.writeString(this.beginTime);
        dest.writeString(this.endTime);
        dest.writeString(this.hisOrderNumber);
        dest.writeInt(this.orderStatus);
        dest.writeInt(this.payStatus);
        dest.writeString(this.commitTime);
        dest.writeString(this.doctorLevel);
        dest.writeString(this.currentDate);
        dest.writeString(this.outOrderNumber);
        dest.writeString(this.invoiceNumber);
        dest.writeString(this.patientName);
        dest.writeString(this.regFee);
        dest.writeString(this.agtOrderNumber);
        dest.writeString(this.endPayTime);
        dest.writeString(this.serialNumber);
        dest.writeString(this.voucher);
        dest.writeString(this.patientMedicalCardNumber);
        dest.writeInt(this.patientMedicalCardType);
        dest.writeLong(this.remainingPaymentTime);
        dest.writeLong(this.localCurrentTime);
        dest.writeString(this.departmentLocation);
        dest.writeInt(this.isEvaluable);
        // A null picList is written as a null marker and read back as null, not as an empty list.
        dest.writeStringList(this.picList);
        // recordId is written last, after the list, so it has to stay last in the constructor as
        // well.
        dest.writeString(this.recordId);
    }

    protected AppointRecordVo(Parcel in) {
        this.hospitalName = in.readString();
        this.hospitalCode = in.readString();
        this.departmentCode = in.readString();
        this.departmentName = in.readString();
        this.doctorCode = in.readString();
        this.doctorName = in.readString();
        this.scheduleDate = in.readString();
        this.beginTime = in.readString();
        this.endTime = in.readString();
        this.hisOrderNumber = in.readString();
        this.orderStatus = in.readInt();
        this.payStatus = in.readInt();
        this.commitTime = in.readString();
        this.doctorLevel = in.readString();
        this.currentDate = in.readString();
        this.outOrderNumber = in.readString();
        this.invoiceNumber = in.readString();
        this.patientName = in.readString();
        this.regFee = in.readString();
        this.agtOrderNumber = in.readString();
        this.endPayTime = in.readString();
        this.serialNumber = in.readString();
        this.voucher = in.readString();
        this.patientMedicalCardNumber = in.readString();
        this.patientMedicalCardType = in.readInt();
        this.remainingPaymentTime = in.readLong();
        this.localCurrentTime = in.readLong();
        this.departmentLocation = in.readString();
        this.isEvaluable = in.readInt();
        // createStringArrayList builds a new ArrayList from the stored strings.
        this.picList = in.createStringArrayList();
        this.recordId = in.readString();
    }

    /**
     * Android looks up this static field by name to rebuild records from a Parcel.
     */
    public static final Creator<AppointRecordVo> CREATOR = new Creator<AppointRecordVo>() {
        @Override
        public AppointRecordVo createFromParcel(Parcel source) {
            return new AppointRecordVo(source);
        }

        @Override
        public AppointRecordVo[] newArray(int size) {
            return new AppointRecordVo[size];
        }
    };
}
