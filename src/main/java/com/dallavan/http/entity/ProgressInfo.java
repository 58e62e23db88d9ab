/*
 * Holds four long values (bytes read, total bytes, start time and end time) and makes them
 * Parcelable so they can travel between Android components. The Parcel constructor and
 * writeToParcel must read and write the fields in the same order.
 */
package com.dallavan.http.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class ProgressInfo implements Parcelable {

    private long bytesRead;
    private long totalBytes;
    private long startTime;
    private long endTime;

    public ProgressInfo() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them. Reordering either side
     * would silently swap values on the receiving end.
     */
    protected ProgressInfo(Parcel in) {
        bytesRead = in.readLong();
        totalBytes = in.readLong();
        startTime = in.readLong();
        endTime = in.readLong();
    }

    /**
     * createFromParcel and newArray only forward to parseParcel and createArray.
     */
    public static final Creator<ProgressInfo> CREATOR = new Creator<ProgressInfo>() {
        public ProgressInfo parseParcel(Parcel in) {
            return new ProgressInfo(in);
        }

        public ProgressInfo[] createArray(int size) {
            return new ProgressInfo[size];
        }

        @Override
        public ProgressInfo createFromParcel(Parcel in) {
            return parseParcel(in);
        }

        @Override
        public ProgressInfo[] newArray(int size) {
            return createArray(size);
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(bytesRead);
        dest.writeLong(totalBytes);
        dest.writeLong(startTime);
        dest.writeLong(endTime);
    }

}
