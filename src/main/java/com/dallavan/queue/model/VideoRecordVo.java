/*
 * Parcelable record of one video call, written and read as three strings in the fixed order
 * callTime, endTime, status. The Parcel constructor must read in exactly the order writeToParcel
 * writes, or the fields get swapped; any new field has to be added at the same position in both.
 */
package com.dallavan.queue.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dallavan.queue.R;

/**
 * One video call of a cloud consultation: when it was made, when it ended and how it went.
 */
public class VideoRecordVo implements Parcelable {
    public String callTime;
    public String endTime;
    public String status;

    public VideoRecordVo() {
    }

    protected VideoRecordVo(Parcel in) {
        callTime = in.readString();
        endTime = in.readString();
        status = in.readString();
    }

    public int getStatusDrawableRes() {
        // Only the exact status 已接听 picks the answered icon; any other value, null included, shows
        // the missed icon.
        return "已接听".equals(status) ? R.drawable.queue_call_state_answered : R.drawable.queue_call_state_missed;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(callTime);
        dest.writeString(endTime);
        dest.writeString(status);
    }

    public static final Creator<VideoRecordVo> CREATOR = new Creator<VideoRecordVo>() {
        @Override
        public VideoRecordVo createFromParcel(Parcel in) {
            return new VideoRecordVo(in);
        }

        @Override
        public VideoRecordVo[] newArray(int size) {
            return new VideoRecordVo[size];
        }
    };
}
