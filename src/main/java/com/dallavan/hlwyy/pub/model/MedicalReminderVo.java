/*
 * Medication reminder record covering the drug, dose and dosage, usage method, reminder time and
 * the family-record member it belongs to, made Parcelable. The Parcel constructor and
 * writeToParcel handle all twelve fields in one shared order, and CREATOR rebuilds instances from
 * that stream.
 */
package com.dallavan.hlwyy.pub.model;

import android.os.Parcel;
import android.os.Parcelable;

//#################### 用药记录 ####################
public class MedicalReminderVo implements Parcelable {
    public String drugName;//药品名称
    public String userId; //用户ID
    public String takeWay ;//服用（服药）方法
    public String fid;//家庭档案编号
    /**
     * times is the only int field; all the others travel as strings.
     */
    public int times;
    public String dosage;//使用剂量
    public String dose;//服药剂量
    public String userName;//家庭档案姓名
    public String useMethod;//使用方式
    public String reminderTime;//提醒时间
    public String reminderId;//用药提醒ID
    public String drugId;//用药ID


    public MedicalReminderVo() {
    }

    /**
     * The read order differs from declaration order but matches writeToParcel exactly; a new field
     * needs the same position in both methods.
     */
    protected MedicalReminderVo(Parcel in) {
        reminderId = in.readString();
        userId = in.readString();
        times = in.readInt();
        fid = in.readString();
        userName = in.readString();
        drugId = in.readString();
        drugName = in.readString();
        useMethod = in.readString();
        dosage = in.readString();
        takeWay = in.readString();
        dose = in.readString();
        reminderTime = in.readString();
    }

    /**
     * Writes in the same sequence the Parcel constructor reads, beginning with reminderId and
     * ending with reminderTime.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(reminderId);
        dest.writeString(userId);
        dest.writeInt(times);
        dest.writeString(fid);
        dest.writeString(userName);
        dest.writeString(drugId);
        dest.writeString(drugName);
        dest.writeString(useMethod);
        dest.writeString(dosage);
        dest.writeString(takeWay);
        dest.writeString(dose);
        dest.writeString(reminderTime);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<MedicalReminderVo> CREATOR = new Creator<MedicalReminderVo>() {
        @Override
        public MedicalReminderVo createFromParcel(Parcel in) {
            return new MedicalReminderVo(in);
        }

        @Override
        public MedicalReminderVo[] newArray(int size) {
            return new MedicalReminderVo[size];
        }
    };
}
