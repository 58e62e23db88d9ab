/*
 * Holds one bookable day as a "yyyy-MM-dd HH:mm:ss" string, its weekday label, a selection flag
 * and three SchedulesVo session slots. It is Parcelable, so a day can travel between screens. The
 * display getters reformat the stored timestamp with DateUtil instead of storing separate fields.
 */
package com.dallavan.appoint.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dallavan.baselib.util.DateUtil;
import com.dallavan.common.model.SchedulesVo;

/**
 * A day of the booking period ("yyyy-MM-dd HH:mm:ss") with the doctor's morning, afternoon and
 * night sessions on it.
 */
public class DateVo implements Parcelable {
    public String date;
    public String weekOfDay;
    public boolean isSelected;
    public SchedulesVo morningSchedules;
    public SchedulesVo afternoonSchedules;
    public SchedulesVo nightSchedules;

    public DateVo() {
    }

    /**
     * Reads in exactly the order writeToParcel writes: date, weekOfDay, the selection byte, then
     * morning, afternoon and night. Each nested Parcelable needs the SchedulesVo class loader to
     * unmarshal, and a session written as null comes back as null.
     */
    protected DateVo(Parcel in) {
        date = in.readString();
        weekOfDay = in.readString();
        // The flag is stored as one byte, 1 for true and 0 for false; any non-zero byte reads back
        // as true.
        isSelected = in.readByte() != 0;
        morningSchedules = in.readParcelable(SchedulesVo.class.getClassLoader());
        afternoonSchedules = in.readParcelable(SchedulesVo.class.getClassLoader());
        nightSchedules = in.readParcelable(SchedulesVo.class.getClassLoader());
    }

    public static final Creator<DateVo> CREATOR = new Creator<DateVo>() {
        @Override
        public DateVo createFromParcel(Parcel in) {
            return new DateVo(in);
        }

        @Override
        public DateVo[] newArray(int size) {
            return new DateVo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(date);
        dest.writeString(weekOfDay);
        dest.writeByte((byte) (isSelected ? 1 : 0));
        dest.writeParcelable(morningSchedules, flags);
        dest.writeParcelable(afternoonSchedules, flags);
        dest.writeParcelable(nightSchedules, flags);
    }

    /**
     * Parses date with the full timestamp pattern and keeps month and day as two digits each, e.g.
     * "03-07". The handling of a null or malformed date is left to DateUtil.
     */
    public String getMonthDay() {
        return DateUtil.formatDate(date, "yyyy-MM-dd HH:mm:ss", "MM-dd");
    }

    public String getWeek() {
        return weekOfDay;
    }

    /**
     * Uses the same parse as getMonthDay but keeps only the two-digit day of the month, e.g. "07".
     */
    public String getDay() {
        return DateUtil.formatDate(date, "yyyy-MM-dd HH:mm:ss", "dd");
    }
}
