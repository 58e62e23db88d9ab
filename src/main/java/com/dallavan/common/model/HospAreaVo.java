/*
 * Carries a hospital area's record, with location coordinates, contact and service text, audit
 * fields and two distance strings, and moves it through Android Parcels. writeToParcel emits the
 * fields in a fixed sequence. The Parcel constructor, invoked by CREATOR.createFromParcel,
 * consumes them in exactly that sequence, so the two lists must stay aligned.
 */
package com.dallavan.common.model;

import android.os.Parcel;
import android.os.Parcelable;

public class HospAreaVo implements Parcelable
{
    public int id;
    public String code;
    public String pcode;
    public String title;
    public int kinds;
    public String address;
    /**
     * Coordinates travel as doubles in the parcel, while the two distance fields below are plain
     * strings; nothing in this class derives those distances from these coordinates.
     */
    public double longitude;
    public double latitude;
    public int rank;
    public String region;
    public String regionname;
    public String picurl;
    public String telephone;
    public String spell;
    public String fax;
    public String website;
    public String serverphone;
    public String serverpay;
    public String servercontent;
    public String serverman;
    public String servertime;
    public String traffic;
    public int servicetype;
    public int sources;
    public int flag;
    /**
     * createdate and lastmodifydate are longs written with writeLong, while lastmodifyuser is an
     * int and createuser a string, so their parcel calls differ despite the paired names.
     */
    public long createdate;
    public String createuser;
    public int lastmodifyuser;
    public long lastmodifydate;
    public String introduce;
    
    /**
     * Both distance fields are written and read last, after introduce, and each one is parcelled
     * separately even when they hold the same value.
     */
    public String distance;//两点间距离
    public String distances;//两点间距离

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // The type of each write must match the read call at the same position in the constructor;
        // swapping an int for a string, or a long for a double, desynchronises every field after
        // it.
        dest.writeInt(this.id);
        dest.writeString(this.code);
        dest.writeString(this.pcode);
        dest.writeString(this.title);
        dest.writeInt(this.kinds);
        dest.writeString(this.address);
        dest.writeDouble(this.longitude);
        dest.writeDouble(this.latitude);
        dest.writeInt(this.rank);
        dest.writeString(this.region);
        dest.writeString(this.regionname);
        dest.writeString(this.picurl);
        dest.writeString(this.telephone);
        dest.writeString(this.spell);
        dest.writeString(this.fax);
        dest.writeString(this.website);
        dest.writeString(this.serverphone);
        dest.writeString(this.serverpay);
        dest.writeString(this.servercontent);
        dest.writeString(this.serverman);
        dest.writeString(this.servertime);
        dest.writeString(this.traffic);
        dest.writeInt(this.servicetype);
        dest.writeInt(this.sources);
        dest.writeInt(this.flag);
        dest.writeLong(this.createdate);
        dest.writeString(this.createuser);
        dest.writeInt(this.lastmodifyuser);
        dest.writeLong(this.lastmodifydate);
        dest.writeString(this.introduce);
        dest.writeString(this.distance);
        dest.writeString(this.distances);
    }

    public HospAreaVo()
    {
    }

    /**
     * Reached through CREATOR, it fills every field from the parcel, unlike the public no-arg
     * constructor, which leaves each field at 0, 0.0 or null.
     */
    protected HospAreaVo(Parcel in)
    {
        this.id = in.readInt();
        this.code = in.readString();
        this.pcode = in.readString();
        this.title = in.readString();
        this.kinds = in.readInt();
        this.address = in.readString();
        this.longitude = in.readDouble();
        this.latitude = in.readDouble();
        this.rank = in.readInt();
        this.region = in.readString();
        this.regionname = in.readString();
        this.picurl = in.readString();
        this.telephone = in.readString();
        this.spell = in.readString();
        this.fax = in.readString();
        this.website = in.readString();
        this.serverphone = in.readString();
        this.serverpay = in.readString();
        this.servercontent = in.readString();
        this.serverman = in.readString();
        this.servertime = in.readString();
        this.traffic = in.readString();
        this.servicetype = in.readInt();
        this.sources = in.readInt();
        this.flag = in.readInt();
        this.createdate = in.readLong();
        this.createuser = in.readString();
        this.lastmodifyuser = in.readInt();
        this.lastmodifydate = in.readLong();
        this.introduce = in.readString();
        this.distance = in.readString();
        this.distances = in.readString();
    }

    public static final Creator<HospAreaVo> CREATOR = new Creator<HospAreaVo>()
    {
        @Override
        public HospAreaVo createFromParcel(Parcel source)
        {
            return new HospAreaVo(source);
        }

        @Override
        public HospAreaVo[] newArray(int size)
        {
            return new HospAreaVo[size];
        }
    };
}
