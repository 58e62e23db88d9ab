/*
 * Carries an unread-message flag together with a tab index, packed into a Parcel as one byte
 * followed by one int.
 */
package com.dallavan.hlwyy.pub.model.msg;

import android.os.Parcel;
import android.os.Parcelable;

public class MsgEventVo implements Parcelable {
    public boolean hasUnReadMsg;
    public int tabIndex;

    public MsgEventVo(boolean hasUnReadMsg, int tabIndex) {
        this.hasUnReadMsg = hasUnReadMsg;
        this.tabIndex = tabIndex;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The boolean is stored as a byte, 1 or 0. The reader treats any nonzero byte as true.
        dest.writeByte(this.hasUnReadMsg ? (byte) 1 : (byte) 0);
        dest.writeInt(this.tabIndex);
    }

    /**
     * A no-arg instance starts with hasUnReadMsg false and tabIndex 0.
     */
    public MsgEventVo() {
    }

    protected MsgEventVo(Parcel in) {
        this.hasUnReadMsg = in.readByte() != 0;
        this.tabIndex = in.readInt();
    }

    public static final Parcelable.Creator<MsgEventVo> CREATOR = new Parcelable.Creator<MsgEventVo>() {
        @Override
        public MsgEventVo createFromParcel(Parcel source) {
            return new MsgEventVo(source);
        }

        @Override
        public MsgEventVo[] newArray(int size) {
            return new MsgEventVo[size];
        }
    };
}
