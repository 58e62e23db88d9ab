/*
 * Carries three strings (agreement version, authorization flag and response code) and makes them
 * Parcelable. The Parcel constructor reads them in the same order writeToParcel writes them, and
 * CREATOR lets Android rebuild instances from that stream.
 */
package com.dallavan.hlwyy.pub.model;

import android.os.Parcel;
import android.os.Parcelable;

public class AgreemenStatusVo implements Parcelable {
    public String versionNo;//协议版本号
    public String authorizationFlag;//授权标记
    public String code;//业务返回标识


    public AgreemenStatusVo() {
    }

    /**
     * Reads are positional, so any field added here needs the same position in writeToParcel.
     */
    protected AgreemenStatusVo(Parcel in) {
        versionNo = in.readString();
        authorizationFlag = in.readString();
        code = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(versionNo);
        dest.writeString(authorizationFlag);
        dest.writeString(code);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<AgreemenStatusVo> CREATOR = new Creator<AgreemenStatusVo>() {
        @Override
        public AgreemenStatusVo createFromParcel(Parcel in) {
            return new AgreemenStatusVo(in);
        }

        @Override
        public AgreemenStatusVo[] newArray(int size) {
            return new AgreemenStatusVo[size];
        }
    };

}
