/*
 * Describes one bookable time slot of a schedule, with its counts, fee, status codes and begin and
 * end timestamps. It is passed between Android components as a Parcel, and writeToParcel and the
 * Parcel constructor share one fixed order of int, string and double fields. Its getters reformat
 * "yyyy-MM-dd HH:mm:ss" timestamps into "HH:mm" for display.
 */
package com.dallavan.appoint.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dallavan.baselib.util.DateUtil;

public class NumberVo implements Parcelable {
    public int totalNumber;	// 总数量
    public int recordStatus;	// 排班状态
    public String serialNumber;
    public int leftNumber;	//剩余数量
    /**
     * Stored as a double and written with writeDouble, so the read side must use readDouble at the
     * same position.
     */
    public double regFee;	//总费用
    public int numberStatus;	//号源状态
    public String beginTime;	//	开始时间
    public String endTime;	//结束时间
    public String workId;	//预约编号
    public int timeFlag;	//时段类型

    public NumberVo() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.totalNumber);
        dest.writeInt(this.recordStatus);
        dest.writeString(this.serialNumber);
        dest.writeInt(this.leftNumber);
        dest.writeDouble(this.regFee);
        dest.writeInt(this.numberStatus);
        dest.writeString(this.beginTime);
        dest.writeString(this.endTime);
        dest.writeString(this.workId);
        dest.writeInt(this.timeFlag);
    }

    /**
     * Mirrors the write order field by field; inserting a field on only one side misreads every
     * field after it.
     */
    protected NumberVo(Parcel in) {
        this.totalNumber = in.readInt();
        this.recordStatus = in.readInt();
        this.serialNumber = in.readString();
        this.leftNumber = in.readInt();
        this.regFee = in.readDouble();
        this.numberStatus = in.readInt();
        this.beginTime = in.readString();
        this.endTime = in.readString();
        this.workId = in.readString();
        this.timeFlag = in.readInt();
    }

    /**
     * Shows times only, without the date, so a slot from 08:30:00 to 09:00:00 gives "08:30-09:00".
     */
    public String getDiagnoseTime(){
        return DateUtil.formatDate(beginTime, "yyyy-MM-dd HH:mm:ss", "HH:mm")
                + "-" + DateUtil.formatDate(endTime, "yyyy-MM-dd HH:mm:ss", "HH:mm");
    }

    public String getBeginTime() {
        return DateUtil.formatDate(beginTime, "yyyy-MM-dd HH:mm:ss", "HH:mm");
    }

    public String getEndTime() {
        return DateUtil.formatDate(endTime, "yyyy-MM-dd HH:mm:ss", "HH:mm");
    }

    /**
     * Android looks up this static field by name to rebuild slots; newArray only allocates an
     * array of nulls.
     */
    public static final Parcelable.Creator<NumberVo> CREATOR = new Parcelable.Creator<NumberVo>() {
        @Override
        public NumberVo createFromParcel(Parcel source) {
            return new NumberVo(source);
        }

        @Override
        public NumberVo[] newArray(int size) {
            return new NumberVo[size];
        }
    };
}
