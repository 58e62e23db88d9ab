/*
 * Describes one favorited doctor: identity, department, hospital, portrait, service flags and
 * favorite metadata, made Parcelable. The Parcel constructor and writeToParcel cover all nineteen
 * fields in one shared order that differs from declaration order. That order includes the four
 * fields declared at the bottom of the class. CREATOR rebuilds instances from the stream.
 */
package com.dallavan.hlwyy.pub.model;

import android.os.Parcel;
import android.os.Parcelable;

//#################### 收藏的医生 ####################
public class CollectedDoctorsVo implements Parcelable {
    public String doctorId;//医生id
    public String doctorName;//医生姓名
    public int doctorTitle;//医生职称
    public String hospitalCode;//医院代码
    public String departmentCode;//科室代码
    public String doctorCode;//医生代码
    public int userId;
    public String doctorLevel;
    public String doctorHeadPortrait;
    public String departmentName;
    public int onlineInquiryFlag;
    public String gmtCreate;//添加时间
    public int cloudConsultingFlag;
    public int outpatientFlag;
    public int collectStatus;


    public CollectedDoctorsVo() {
    }


    /**
     * Each read must mirror writeToParcel's position exactly; a swapped int and String would
     * misassign values or misread everything that follows.
     */
    protected CollectedDoctorsVo(Parcel in) {
        doctorId = in.readString();
        onlineInquiryFlag = in.readInt();
        gmtModified = in.readString();
        doctorCode = in.readString();
        gmtCreate = in.readString();
        collectStatus = in.readInt();
        cloudConsultingFlag = in.readInt();
        departmentName = in.readString();
        collectSources = in.readString();
        doctorLevel = in.readString();
        userId = in.readInt();
        collectId = in.readInt();
        hospitalCode = in.readString();
        outpatientFlag = in.readInt();
        doctorName = in.readString();
        departmentCode = in.readString();
        departmentId = in.readString();
        doctorHeadPortrait = in.readString();
        doctorTitle = in.readInt();
    }

    /**
     * The write order matches the constructor's read order field for field.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(doctorId);
        dest.writeInt(onlineInquiryFlag);
        dest.writeString(gmtModified);
        dest.writeString(doctorCode);
        dest.writeString(gmtCreate);
        dest.writeInt(collectStatus);
        dest.writeInt(cloudConsultingFlag);
        dest.writeString(departmentName);
        dest.writeString(collectSources);
        dest.writeString(doctorLevel);
        dest.writeInt(userId);
        dest.writeInt(collectId);
        dest.writeString(hospitalCode);
        dest.writeInt(outpatientFlag);
        dest.writeString(doctorName);
        dest.writeString(departmentCode);
        dest.writeString(departmentId);
        dest.writeString(doctorHeadPortrait);
        dest.writeInt(doctorTitle);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<CollectedDoctorsVo> CREATOR = new Creator<CollectedDoctorsVo>() {
        @Override
        public CollectedDoctorsVo createFromParcel(Parcel in) {
            return new CollectedDoctorsVo(in);
        }

        @Override
        public CollectedDoctorsVo[] newArray(int size) {
            return new CollectedDoctorsVo[size];
        }
    };

    /**
     * These four fields are declared after CREATOR but still belong to the parcel in both methods,
     * so they need the same care when fields change.
     */
    public String departmentId;//科室id
    public String gmtModified;//最后更新时间
    public String collectSources;
    public int collectId;//收藏ID
}
