/*
 * Parcelable name and content pair of a check report, parcelled as two strings. The Parcel
 * constructor reads itemName then itemContent, the same order in which writeToParcel writes them.
 */
package com.dallavan.report.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 检查报告内容vo
 */
public class CheckContentVo implements Parcelable {
    public String itemName;//项目名称
    public String itemContent;//项目内容

    public CheckContentVo() {
    }

    protected CheckContentVo(Parcel in) {
        this.itemName = in.readString();
        this.itemContent = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.itemName);
        dest.writeString(this.itemContent);
    }

    /**
     * Android looks up this static CREATOR to rebuild the object from a Parcel, for example when
     * it is passed in an Intent.
     */
    public static final Parcelable.Creator<CheckContentVo> CREATOR = new Parcelable.Creator<CheckContentVo>() {
        @Override
        public CheckContentVo createFromParcel(Parcel source) {
            return new CheckContentVo(source);
        }

        @Override
        public CheckContentVo[] newArray(int size) {
            return new CheckContentVo[size];
        }
    };
}
