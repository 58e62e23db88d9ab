/*
 * Holds one cloud-consultation queue entry for a patient, along with its list of video call
 * records, and carries it between Android components as a Parcelable. The Parcel constructor reads
 * fields in exactly the order writeToParcel writes them, so the two must change together. The
 * getter methods build display text from the raw fields: department with doctor, a channel label
 * from the busType code, a shortened patient name, the first call record and the visit time span.
 */
package com.dallavan.queue.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.dallavan.common.util.StringUtils;

import java.util.List;

public class CloudQueueVo implements Parcelable {

    /**
     * 患者姓名
     */
    public String patientName;
    /**
     *  计划接诊结束时间
     */
    public String planEndTime;
    /**
     * 就诊科室
     */
    public String registerDepartmentName;
    /**
     * 患者编号
     */
    public String patientCode;
    /**
     * 就诊医生
     */
    public String doctorName;
    /**
     * 是否当天就诊
     */
    public boolean visitToday;
    /**
     * 当前号
     */
    public String currentNumber;
    /**
     * 星期
     */
    public String weeks;
    /**
     * 计划接诊开始时间
     */
    public String planStartTime;
    /**
     * 本人号
     */
    public String myNumber;
    /**
     *  业务渠道 1-图文咨询 2-复诊配药 3-电话咨询 4-视频咨询 5-云诊室 6-协同门诊
     */
    public String busType;
    /**
     * 就诊日期
     */
    public String visitDate;
    /**
     * 问诊单ID
     */
    public String consultId;

    /**
     * Call records for this entry. getCallRecord reads only the first element, and the list comes
     * back as null after unparcelling if null was written.
     */
    public List<VideoRecordVo> odsVideoRecordList;

    public CloudQueueVo() {
    }

    /**
     * Reads fields in the same order writeToParcel writes them, so adding, removing or reordering
     * a field on one side alone shifts every later value. The boolean travels as a byte, and any
     * non-zero value means true.
     */
    protected CloudQueueVo(Parcel in) {
        patientName = in.readString();
        planEndTime = in.readString();
        registerDepartmentName = in.readString();
        patientCode = in.readString();
        doctorName = in.readString();
        visitToday = in.readByte() != 0;
        currentNumber = in.readString();
        weeks = in.readString();
        planStartTime = in.readString();
        myNumber = in.readString();
        busType = in.readString();
        visitDate = in.readString();
        consultId = in.readString();
        this.odsVideoRecordList = in.createTypedArrayList(VideoRecordVo.CREATOR);
    }

    /**
     * Required by the Parcelable contract so the framework can rebuild single instances and arrays
     * of this class from a Parcel.
     */
    public static final Creator<CloudQueueVo> CREATOR = new Creator<CloudQueueVo>() {
        @Override
        public CloudQueueVo createFromParcel(Parcel in) {
            return new CloudQueueVo(in);
        }

        @Override
        public CloudQueueVo[] newArray(int size) {
            return new CloudQueueVo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(patientName);
        dest.writeString(planEndTime);
        dest.writeString(registerDepartmentName);
        dest.writeString(patientCode);
        dest.writeString(doctorName);
        dest.writeByte((byte) (visitToday ? 1 : 0));
        dest.writeString(currentNumber);
        dest.writeString(weeks);
        dest.writeString(planStartTime);
        dest.writeString(myNumber);
        dest.writeString(busType);
        dest.writeString(visitDate);
        dest.writeString(consultId);
        // Written last to match createTypedArrayList in the constructor, which rebuilds each
        // element through VideoRecordVo.CREATOR.
        dest.writeTypedList(this.odsVideoRecordList);
    }

    /**
     * 科室（医生）
     */
    public String getDepartmentAndDocName() {
        // The doctor part stays empty when doctorName is null or empty, leaving only the
        // department in the result. For example, department A with doctor B gives A(B).
        String doctorStr = "";
        if (!TextUtils.isEmpty(doctorName)) {
            doctorStr = StringUtils.joinWithoutSpace(new String[]{"(", doctorName, ")"});
        }
        return StringUtils.joinWithoutSpace(new String[]{registerDepartmentName, doctorStr});
    }
    /**
     * 业务渠道
     */
    public String getBusTypeStr() {
        if (busType != null) {
            String str;
            // Maps codes "1" to "6" to their channel labels, so "4" yields the video consultation
            // label. Any other code, such as "7", falls to the empty string, and so does a null
            // busType.
            switch (busType) {
                case "1":
                    str = "图文咨询";
                    break;
                case "2":
                    str = "复诊配药";
                    break;
                case "3":
                    str = "电话咨询";
                    break;
                case "4":
                    str = "视频咨询";
                    break;
                case "5":
                    str = "云诊室";
                    break;
                case "6":
                    str = "协同门诊";
                    break;
                default:
                    str = "";
                    break;
            }
            return str;
        } else return "";
    }

    /**
     * 患者姓名
     */
    public String getPatientName() {
        if (TextUtils.isEmpty(patientName)) {
            return "";
        }
        // Names longer than five characters are cut to their first four plus an ellipsis, so a
        // six-character name shows four characters then "...". A name of exactly five characters
        // is kept whole.
        if (patientName.length() > 5) {
            return patientName.substring(0, 4) + "...";
        }
        return patientName;
    }

    /**
     * 呼叫情况
     */
    public String getCallRecord() {
        if (odsVideoRecordList == null || odsVideoRecordList.size() == 0) {
            return "";
        } else {
            // Formats the first record as its endTime followed by its status in parentheses.
            VideoRecordVo recordVo = odsVideoRecordList.get(0);
            return recordVo.endTime + "(" + recordVo.status + ")";
        }
    }

    /**
     * 时间
     */
    public String getTimeStr() {
        // Produces visitDate(weeks), then two spaces, then planStartTime-planEndTime.
        return visitDate + "(" + weeks + ")  " + planStartTime + "-" + planEndTime;
    }

    /**
     * 视频咨询
     */
    public boolean isVideoType() {
        // TextUtils.equals accepts a null busType and returns false for it. Both code "4" and code
        // "5" count, covering video consultation and the cloud clinic.
        return TextUtils.equals(busType, "4") || TextUtils.equals(busType, "5");
    }


}
