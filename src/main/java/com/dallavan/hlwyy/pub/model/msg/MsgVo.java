/*
 * Holds a message summary: kind code and label, title, date, content text, and a count. It moves
 * through a Parcel as five strings followed by one int.
 */
package com.dallavan.hlwyy.pub.model.msg;

import android.os.Parcel;
import android.os.Parcelable;

public class MsgVo implements Parcelable {

    public String kinds;
    public String kindsText;
    public String msgTitle;
    public String date;
    public String content;
    /**
     * Written and read as the final int after the five strings.
     */
    public int count;


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.kinds);
        dest.writeString(this.kindsText);
        dest.writeString(this.msgTitle);
        dest.writeString(this.date);
        dest.writeString(this.content);
        dest.writeInt(this.count);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public MsgVo() {
    }

    /**
     * Must consume fields in exactly the order writeToParcel produced them.
     */
    protected MsgVo(Parcel in) {
        this.kinds = in.readString();
        this.kindsText = in.readString();
        this.msgTitle = in.readString();
        this.date = in.readString();
        this.content = in.readString();
        this.count = in.readInt();
    }

    public static final Creator<MsgVo> CREATOR = new Creator<MsgVo>() {
        @Override
        public MsgVo createFromParcel(Parcel source) {
            return new MsgVo(source);
        }

        @Override
        public MsgVo[] newArray(int size) {
            return new MsgVo[size];
        }
    };
}
