/*
 * Groups a user's queue records under one queue type, holding per-patient entries that each carry
 * their own queue items, and moves the whole tree through a Parcel. The constructor and
 * writeToParcel must keep the same field order.
 */
package com.dallavan.queue.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * 我的队列
 */
public class MyQueueContainerVo implements Parcelable {
    /**
     * 队列类型代码
     */
    public String queueTypeCode;
    /**
     * 队列类别
     */
    public String type;
    /**
     * 排队记录
     */
    public List<MyQueuePatientVo> myQueuePatientVoList;

    public MyQueueContainerVo() {
    }

    protected MyQueueContainerVo(Parcel in) {
        queueTypeCode = in.readString();
        type = in.readString();
        // Each element is rebuilt through MyQueuePatientVo.CREATOR, which in turn rebuilds its
        // nested items, so this one call restores the whole nested list.
        this.myQueuePatientVoList = in.createTypedArrayList(MyQueuePatientVo.CREATOR);
    }

    public static final Creator<MyQueueContainerVo> CREATOR = new Creator<MyQueueContainerVo>() {
        @Override
        public MyQueueContainerVo createFromParcel(Parcel in) {
            return new MyQueueContainerVo(in);
        }

        @Override
        public MyQueueContainerVo[] newArray(int size) {
            return new MyQueueContainerVo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(queueTypeCode);
        dest.writeString(type);
        dest.writeTypedList(this.myQueuePatientVoList);
    }
}
