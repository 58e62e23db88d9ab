/*
 * Carries one operation record between screens as a Parcelable, writing the status int and
 * thirteen strings in declared order.
 */
package com.dallavan.operationsearch.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 手术信息
 */
public class OperationVo implements Parcelable {
    //手术状态 11 已完成
    public int status;
    //手术状态名称
    public String statusStr;
    //科室
    public String departmentName;
    //手术名称
    public String operationName;
    //手术间
    public String operatingRoom;
    //手术时间
    public String operativeTime;
    //手术地点
    public String operativePlace;
    //手术id
    public String operationId;
    //台次
    public String tableNumber;
    //麻醉方式
    public String anestheticMethods;
    //主刀医生
    public String surgeon;
    //麻醉医生
    public String anesthesiologist;
    //护士
    public String nurse;
    //注意事项
    public String considerations;

    public OperationVo() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them. Adding or moving a field
     * means changing both methods together, or values land in the wrong fields.
     */
    protected OperationVo(Parcel in) {
        status = in.readInt();
        statusStr = in.readString();
        departmentName = in.readString();
        operationName = in.readString();
        operatingRoom = in.readString();
        operativeTime = in.readString();
        operativePlace = in.readString();
        operationId = in.readString();
        tableNumber = in.readString();
        anestheticMethods = in.readString();
        surgeon = in.readString();
        anesthesiologist = in.readString();
        nurse = in.readString();
        considerations = in.readString();
    }

    /**
     * Lets Android rebuild the object, or an array of them, from a parcel such as an intent extra
     * or saved state.
     */
    public static final Creator<OperationVo> CREATOR = new Creator<OperationVo>() {
        @Override
        public OperationVo createFromParcel(Parcel in) {
            return new OperationVo(in);
        }

        @Override
        public OperationVo[] newArray(int size) {
            return new OperationVo[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The int goes first, then the strings; a null string written here comes back as null from
        // readString.
        dest.writeInt(status);
        dest.writeString(statusStr);
        dest.writeString(departmentName);
        dest.writeString(operationName);
        dest.writeString(operatingRoom);
        dest.writeString(operativeTime);
        dest.writeString(operativePlace);
        dest.writeString(operationId);
        dest.writeString(tableNumber);
        dest.writeString(anestheticMethods);
        dest.writeString(surgeon);
        dest.writeString(anesthesiologist);
        dest.writeString(nurse);
        dest.writeString(considerations);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }
}
