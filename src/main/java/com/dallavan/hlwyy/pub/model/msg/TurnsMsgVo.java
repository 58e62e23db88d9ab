/*
 * Holds a message record with the same fields, types and Parcel layout as the detail message
 * model. Its parameters JSON helper adds only the link fields. writeToParcel and the Parcel
 * constructor share one fixed field order, so both must change together if a field is added.
 */
package com.dallavan.hlwyy.pub.model.msg;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class TurnsMsgVo implements Parcelable {
    
    public long messageRecordId;
    public long uid;
    public String msgTitle;
    public int msgType;
    public int status;
    public String createDate;
    public String eventDate;
    public int event;
    public int complete;
    public int eventStep;
    public String dicCode;
    public String eventId;
    public int businessType;
    public String parameters;
    public int linkType;
    public String linkTarget;
    public String content;
  
    
    /**
     * Parses parameters into a new JSON object and sets linkType and linkTarget on it, replacing
     * any same-named keys already present. Unlike the detail model, it does not add businessType
     * or uid. For example, {"x":"y"} with linkType 1 becomes an object holding x and linkType,
     * plus linkTarget when that field is not null. The field stays unchanged, and a new string is
     * built on every call.
     */
    public  String getParameters() {
        try {
            JSONObject json = new JSONObject(parameters);
            json.put("linkType", linkType);
            json.put("linkTarget", linkTarget);
            return json.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
    
    
    @Override
    public int describeContents() {
        return 0;
    }
    
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.messageRecordId);
        dest.writeLong(this.uid);
        dest.writeString(this.msgTitle);
        dest.writeInt(this.msgType);
        dest.writeInt(this.status);
        dest.writeString(this.createDate);
        dest.writeString(this.eventDate);
        dest.writeInt(this.event);
        dest.writeInt(this.complete);
        dest.writeInt(this.eventStep);
        dest.writeString(this.dicCode);
        dest.writeString(this.eventId);
        dest.writeInt(this.businessType);
        dest.writeString(this.parameters);
        dest.writeInt(this.linkType);
        dest.writeString(this.linkTarget);
        dest.writeString(this.content);
    }

    public TurnsMsgVo() {
    }

    /**
     * Reads mirror writeToParcel; a mismatch in type or position corrupts every field after it.
     */
    protected TurnsMsgVo(Parcel in) {
        this.messageRecordId = in.readLong();
        this.uid = in.readLong();
        this.msgTitle = in.readString();
        this.msgType = in.readInt();
        this.status = in.readInt();
        this.createDate = in.readString();
        this.eventDate = in.readString();
        this.event = in.readInt();
        this.complete = in.readInt();
        this.eventStep = in.readInt();
        this.dicCode = in.readString();
        this.eventId = in.readString();
        this.businessType = in.readInt();
        this.parameters = in.readString();
        this.linkType = in.readInt();
        this.linkTarget = in.readString();
        this.content = in.readString();
    }

    public static final Parcelable.Creator<TurnsMsgVo> CREATOR = new Parcelable.Creator<TurnsMsgVo>() {
        @Override
        public TurnsMsgVo createFromParcel(Parcel source) {
            return new TurnsMsgVo(source);
        }

        @Override
        public TurnsMsgVo[] newArray(int size) {
            return new TurnsMsgVo[size];
        }
    };
}
