/*
 * Holds one user's message preference record: numeric ids, a set of int switch and notification
 * fields, and a creation time string. It can be parcelled so it can pass between Android
 * components. The Parcel constructor reads fourteen ints and then one string, and writeToParcel
 * further down writes them in that same order, so the two must be changed together.
 */
package com.dallavan.hlwyy.pub.model.msg;

import android.os.Parcel;
import android.os.Parcelable;

public class MsgSettingVo implements Parcelable {
    public int preferenceId;
    public int userId;
    public int userType;
    public int globalSwitch;
    public int systemSwitch;
    public int soundSwitch;
    public int vibrateSwitch;
    public int offlineService;
    public int internetTreat;
    public int payInform;
    public int orderRemind;
    public int reportRemind;
    public int msqInspect;
    public int scrollRemind;
    /**
     * The only non-int field, and it is written and read last in the Parcel.
     */
    public String gmtCreate;

    @Override
    public int describeContents() {
        return 0;
    }

    public MsgSettingVo() {
    }

    /**
     * Read order must match writeToParcel below, field for field; reordering either side shifts
     * every later value.
     */
    protected MsgSettingVo(Parcel in) {
        this.preferenceId = in.readInt();
        this.userId = in.readInt();
        this.userType = in.readInt();
        this.globalSwitch = in.readInt();
        this.systemSwitch = in.readInt();
        this.soundSwitch = in.readInt();
        this.vibrateSwitch = in.readInt();
        this.offlineService = in.readInt();
        this.internetTreat = in.readInt();
        this.payInform = in.readInt();
        this.orderRemind = in.readInt();
        this.reportRemind = in.readInt();
        this.msqInspect = in.readInt();
        this.scrollRemind = in.readInt();
        this.gmtCreate = in.readString();
    }

    /**
     * Used by the framework to rebuild instances and arrays from a Parcel.
     */
    public static final Parcelable.Creator<MsgSettingVo> CREATOR = new Parcelable.Creator<MsgSettingVo>() {
        @Override
        public MsgSettingVo createFromParcel(Parcel source) {
            return new MsgSettingVo(source);
        }

        @Override
        public MsgSettingVo[] newArray(int size) {
            return new MsgSettingVo[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.preferenceId);
        dest.writeInt(this.userId);
        dest.writeInt(this.userType);
        dest.writeInt(this.globalSwitch);
        dest.writeInt(this.systemSwitch);
        dest.writeInt(this.soundSwitch);
        dest.writeInt(this.vibrateSwitch);
        dest.writeInt(this.offlineService);
        dest.writeInt(this.internetTreat);
        dest.writeInt(this.payInform);
        dest.writeInt(this.orderRemind);
        dest.writeInt(this.reportRemind);
        dest.writeInt(this.msqInspect);
        dest.writeInt(this.scrollRemind);
        dest.writeString(this.gmtCreate);
    }
}
