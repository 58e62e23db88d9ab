/*
 * Bundles a drug store, an express company and an express pay mode into one Parcelable, so the
 * three selections can travel together through Android parcels. Each nested object is written and
 * read by its own Parcelable code, and both sides use the same order.
 */
package com.dallavan.pay.model;

import android.os.Parcel;
import android.os.Parcelable;

public class DefaultDragLayoutVo implements Parcelable {
    public DrugStoreInfoVo data2;
    public ExpressCompanyVo data3;
    public ExpressPayModeVo data4;

    public DefaultDragLayoutVo() {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The protected constructor reads these three in this same order. A null field is written
        // as a null marker and comes back as null.
        dest.writeParcelable(this.data2, flags);
        dest.writeParcelable(this.data3, flags);
        dest.writeParcelable(this.data4, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    protected DefaultDragLayoutVo(Parcel in) {
        this.data2 = in.readParcelable(DrugStoreInfoVo.class.getClassLoader());
        this.data3 = in.readParcelable(ExpressCompanyVo.class.getClassLoader());
        this.data4 = in.readParcelable(ExpressPayModeVo.class.getClassLoader());
    }

    public static final Creator<DefaultDragLayoutVo> CREATOR = new Creator<DefaultDragLayoutVo>() {
        @Override
        public DefaultDragLayoutVo createFromParcel(Parcel source) {
            return new DefaultDragLayoutVo(source);
        }

        @Override
        public DefaultDragLayoutVo[] newArray(int size) {
            return new DefaultDragLayoutVo[size];
        }
    };

}
