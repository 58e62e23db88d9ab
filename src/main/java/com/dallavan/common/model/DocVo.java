/*
 * A Parcelable with a nested list of SchedulesVo. The Parcel constructor and writeToParcel must
 * keep the same field order. A null listSchedule survives the round trip as null, because
 * writeTypedList(null) writes -1 and createTypedArrayList then returns null. The status methods
 * fold the per-session answers into one label. The three per-period lookups filter the sessions by
 * day through schedulesOf.
 */
package com.dallavan.common.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * A doctor of a department with the sessions (schedules) in the booking period.
 */
public class DocVo implements Parcelable {
    public String doctorCode;
    public String doctorName;
    public String doctorLevel;
    public String departmentCode;
    public String departmentName;
    public int doctorType;
    public double regFee;
    public String visitAddress;
    public String doctorGoodAt;
    public String doctorResume;
    /**
     * The user's favourite entry for this doctor; 0 when not a favourite.
     */
    public long doctorCollectId;
    public int visitingVolume;
    public double score;
    public List<SchedulesVo> listSchedule;

    public DocVo() {
    }

    protected DocVo(Parcel in) {
        doctorCode = in.readString();
        doctorName = in.readString();
        doctorLevel = in.readString();
        departmentCode = in.readString();
        departmentName = in.readString();
        doctorType = in.readInt();
        regFee = in.readDouble();
        visitAddress = in.readString();
        doctorGoodAt = in.readString();
        doctorResume = in.readString();
        doctorCollectId = in.readLong();
        visitingVolume = in.readInt();
        score = in.readDouble();
        // Must come last, matching writeTypedList at the end of writeToParcel.
        listSchedule = in.createTypedArrayList(SchedulesVo.CREATOR);
    }

    public static final Creator<DocVo> CREATOR = new Creator<DocVo>() {
        @Override
        public DocVo createFromParcel(Parcel in) {
            return new DocVo(in);
        }

        @Override
        public DocVo[] newArray(int size) {
            return new DocVo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(doctorCode);
        dest.writeString(doctorName);
        dest.writeString(doctorLevel);
        dest.writeString(departmentCode);
        dest.writeString(departmentName);
        dest.writeInt(doctorType);
        dest.writeDouble(regFee);
        dest.writeString(visitAddress);
        dest.writeString(doctorGoodAt);
        dest.writeString(doctorResume);
        dest.writeLong(doctorCollectId);
        dest.writeInt(visitingVolume);
        dest.writeDouble(score);
        // Must stay the last write; the constructor reads it last.
        dest.writeTypedList(listSchedule);
    }

    public boolean isCollected() {
        return doctorCollectId > 0;
    }

    /**
     * Some session can be booked.
     */
    public boolean hasNum() {
        // A null list means nothing can be booked.
        if (listSchedule != null) {
            for (SchedulesVo vo : listSchedule) {
                if (vo.hasNum()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Every session is stopped.
     */
    public boolean isStop() {
        // An empty or null list gives false, so a doctor with no sessions counts as fully booked,
        // not stopped.
        if (listSchedule == null || listSchedule.isEmpty()) {
            return false;
        }
        for (SchedulesVo vo : listSchedule) {
            if (!vo.isStop()) {
                return false;
            }
        }
        return true;
    }

    public String getStatusStr() {
        // hasNum is checked first, so one bookable session shows the booking label even when the
        // other sessions are stopped. Only when every session is stopped does the stopped label
        // show; any other mix gives the fully-booked label.
        return hasNum() ? "预约" : isStop() ? "停诊" : "约满";
    }

    public SchedulesVo getMorningSchedulesVo(String date) {
        // Returns the first matching session in list order, or null when the day has none.
        for (SchedulesVo vo : schedulesOf(date)) {
            if (vo.isMorning()) {
                return vo;
            }
        }
        return null;
    }

    public SchedulesVo getAfternoonSchedulesVo(String date) {
        for (SchedulesVo vo : schedulesOf(date)) {
            if (vo.isAfternoon()) {
                return vo;
            }
        }
        return null;
    }

    public SchedulesVo getNightSchedulesVo(String date) {
        for (SchedulesVo vo : schedulesOf(date)) {
            if (vo.isNight()) {
                return vo;
            }
        }
        return null;
    }

    /**
     * The sessions on the day of date ("yyyy-MM-dd..."), compared by the first ten characters.
     */
    private List<SchedulesVo> schedulesOf(String date) {
        List<SchedulesVo> list = new ArrayList<>();
        if (listSchedule != null && date != null && date.length() >= 10) {
            for (SchedulesVo vo : listSchedule) {
                if (vo.scheduleDate != null && vo.scheduleDate.startsWith(date.substring(0, 10))) {
                    list.add(vo);
                }
            }
        }
        return list;
    }
}
