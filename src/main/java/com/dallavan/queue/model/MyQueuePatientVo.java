/*
 * Pairs one registered patient's name with that patient's list of queue records, sitting between
 * the container level and the item level of the queue tree. It parcels the name first and the list
 * second, and reading follows the same order.
 */
package com.dallavan.queue.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * 挂号人
 */
public class MyQueuePatientVo implements Parcelable {

    /**
     * 患者名字
     */
    public String patientName;
    /**
     * 排队记录
     */
    public List<MyQueueItemVo> familyQueue;

    public MyQueuePatientVo() {
    }

    protected MyQueuePatientVo(Parcel in) {
        patientName = in.readString();
        // Elements are restored through MyQueueItemVo.CREATOR. A list written as null comes back
        // as null rather than empty.
        this.familyQueue = in.createTypedArrayList(MyQueueItemVo.CREATOR);
    }

    public static final Creator<MyQueuePatientVo> CREATOR = new Creator<MyQueuePatientVo>() {
        @Override
        public MyQueuePatientVo createFromParcel(Parcel in) {
            return new MyQueuePatientVo(in);
        }

        @Override
        public MyQueuePatientVo[] newArray(int size) {
            return new MyQueuePatientVo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(patientName);
        dest.writeTypedList(this.familyQueue);
    }
}
