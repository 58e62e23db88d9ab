/*
 * Bundles a list of GuideDetailVo entries with a building id and a boolean flag, so the whole set
 * can pass between components in one Parcel. The nested entries are written and rebuilt through
 * GuideDetailVo's own Parcelable support.
 */
package com.dallavan.operationsearch.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * flag, buildingId and list are parcelled, in that order.
 */
public class JkcsGuideDataVo implements Parcelable {

    public boolean flag;
    public List<GuideDetailVo> list;
    public String buildingId;

    public JkcsGuideDataVo() {
    }

    protected JkcsGuideDataVo(Parcel in) {
        // The boolean is stored as one byte, written as 1 or 0; any nonzero byte reads back as
        // true.
        flag = in.readByte() != 0;
        buildingId = in.readString();
        // Each element is rebuilt with GuideDetailVo.CREATOR, pairing with writeTypedList below.
        list = in.createTypedArrayList(GuideDetailVo.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (flag ? 1 : 0));
        dest.writeString(buildingId);
        dest.writeTypedList(list);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<JkcsGuideDataVo> CREATOR = new Creator<JkcsGuideDataVo>() {
        @Override
        public JkcsGuideDataVo createFromParcel(Parcel in) {
            return new JkcsGuideDataVo(in);
        }

        @Override
        public JkcsGuideDataVo[] newArray(int size) {
            return new JkcsGuideDataVo[size];
        }
    };
}
