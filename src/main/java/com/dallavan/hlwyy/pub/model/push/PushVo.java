/*
 * Holds a push notification: an event type, an inspect id, an int kinds value, a raw parameters
 * string and a type string. It crosses component boundaries as a Parcel, written and read in the
 * same fixed order.
 */
package com.dallavan.hlwyy.pub.model.push;

import android.os.Parcel;
import android.os.Parcelable;

public class PushVo implements Parcelable {

    public String eventType;
    public String inspectId;
    public int kinds;
    /**
     * Kept as raw text; this class does no parsing of it.
     */
    public String parameters;
    public String type;


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.eventType);
        dest.writeString(this.inspectId);
        dest.writeInt(this.kinds);
        dest.writeString(this.parameters);
        dest.writeString(this.type);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public PushVo() {
    }

    /**
     * Must read in the same order writeToParcel wrote, or every later field is misread.
     */
    protected PushVo(Parcel in) {
        this.eventType = in.readString();
        this.inspectId = in.readString();
        this.kinds = in.readInt();
        this.parameters = in.readString();
        this.type = in.readString();
    }

    public static final Parcelable.Creator<PushVo> CREATOR = new Parcelable.Creator<PushVo>() {
        @Override
        public PushVo createFromParcel(Parcel source) {
            return new PushVo(source);
        }

        @Override
        public PushVo[] newArray(int size) {
            return new PushVo[size];
        }
    };
}
