/*
 * Parcelable holder for a health card id and its verify state, written and read as two strings in
 * the same order.
 */
package com.dallavan.family.model;

import android.os.Parcel;
import android.os.Parcelable;

public class HealthCardVo implements Parcelable {
    public String eHealthCardId, verifyState;

    /**
     * The only constructor, so instances come only from a Parcel through CREATOR.
     */
    protected HealthCardVo(Parcel in) {
        eHealthCardId = in.readString();
        verifyState = in.readString();
    }

    public static final Creator<HealthCardVo> CREATOR = new Creator<HealthCardVo>() {
        @Override
        public HealthCardVo createFromParcel(Parcel in) {
            return new HealthCardVo(in);
        }

        @Override
        public HealthCardVo[] newArray(int size) {
            return new HealthCardVo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(eHealthCardId);
        dest.writeString(verifyState);
    }
}
