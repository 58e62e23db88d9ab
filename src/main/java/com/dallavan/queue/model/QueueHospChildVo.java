/*
 * Holds one queue's live status: its name, current and waiting numbers, remaining count, whether
 * it is the last entry, and a category code that isSpecialist checks. It is parcelled as an int,
 * four strings and a byte, and the constructor must read them in that same order.
 */
package com.dallavan.queue.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 每个队列
 */
public class QueueHospChildVo implements Parcelable{
    /**
     * 当前队列所属的分类类型:1代表专家队列
     */
    public int doctorType;
    /**
     * 队列名称
     */
    public String queueName;
    /**
     * 当前 队列号
     */
    public String currentNumber;
    /**
     * 前序号(等待中)
     */
    public String waitingNumber;
    /**
     * 余号数量
     */
    public String remainingNumber;
    /**
     * 是否为最后一个
     */
    public boolean isLastOne;


    protected QueueHospChildVo(Parcel in) {
        doctorType = in.readInt();
        queueName = in.readString();
        currentNumber = in.readString();
        waitingNumber = in.readString();
        remainingNumber = in.readString();
        // Any non-zero byte reads as true, matching the 1 or 0 written for isLastOne.
        isLastOne = in.readByte() != 0;
    }

    public static final Creator<QueueHospChildVo> CREATOR = new Creator<QueueHospChildVo>() {
        @Override
        public QueueHospChildVo createFromParcel(Parcel in) {
            return new QueueHospChildVo(in);
        }

        @Override
        public QueueHospChildVo[] newArray(int size) {
            return new QueueHospChildVo[size];
        }
    };

    /**
     * 是否是专家队列
     */
    public boolean isSpecialist() {
        // Only a doctorType of exactly 1 counts as a specialist queue; 0, 2 or any other value
        // returns false.
        return doctorType == 1;
    }

    public QueueHospChildVo() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Written first as an int so the constructor's readInt lines up, with the strings
        // following in constructor order.
        dest.writeInt(doctorType);
        dest.writeString(queueName);
        dest.writeString(currentNumber);
        dest.writeString(waitingNumber);
        dest.writeString(remainingNumber);
        dest.writeByte((byte) (isLastOne ? 1 : 0));
    }
}
