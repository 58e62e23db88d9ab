/*
 * Holds one message record with its identifiers, title, type, status, dates, event progress, link
 * target, and free-form JSON parameters. It can be passed between Android components through a
 * Parcel. writeToParcel and the Parcel constructor use the same field order, so either side can
 * rebuild what the other wrote. getParameters merges the link and business fields into the stored
 * parameters JSON without changing the field itself.
 */
package com.dallavan.hlwyy.pub.model.msg;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class MsgDetailVo implements Parcelable {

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
     * Builds a new JSON object from the parameters text, then adds or overwrites the keys
     * linkType, linkTarget, businessType and uid. For example, parameters {"a":1} with linkType 2
     * and uid 7 gives a string holding a, linkType, linkTarget, businessType and uid. Under
     * org.json, a null linkTarget removes that key rather than storing null. The field itself is
     * left unchanged, and each call parses it again.
     */
    public  String getParameters() {
        try {
            JSONObject json = new JSONObject(parameters);
            json.put("linkType", linkType);
            json.put("linkTarget", linkTarget);
            json.put("businessType", businessType);
            json.put("uid", uid);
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

    public MsgDetailVo() {
    }

    /**
     * Reads back in the order writeToParcel wrote; the first two values must be read as longs to
     * keep the stream aligned.
     */
    protected MsgDetailVo(Parcel in) {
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

    /**
     * The Android framework uses this to rebuild instances and typed arrays when unparcelling.
     */
    public static final Parcelable.Creator<MsgDetailVo> CREATOR = new Parcelable.Creator<MsgDetailVo>() {
        @Override
        public MsgDetailVo createFromParcel(Parcel source) {
            return new MsgDetailVo(source);
        }

        @Override
        public MsgDetailVo[] newArray(int size) {
            return new MsgDetailVo[size];
        }
    };
}
