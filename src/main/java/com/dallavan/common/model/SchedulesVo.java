/*
 * Represents one scheduled clinic session with its date, time of day, ticket counts, fee and a
 * source state code, and carries it across Android Parcels with matching write and read orders.
 * Its helper methods turn timeFlag and sourceState into booleans, a status label, a color resource
 * id and a remaining-count text for display.
 */
package com.dallavan.common.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dallavan.common.R;
import com.dallavan.common.util.StringUtils;

public class SchedulesVo implements Parcelable {


    public String scheduleDate;//排班日期
    public int timeFlag;//时间标记 1 = 上午、2 = 下午、3 = 晚上
    public int totalNumber;//总号源数
    public int leftNumber;//剩余号源数
    public String visitAddress;//就诊地址
    public double regFee;//挂号费
    public String workId;
    public String sourceState;//号源状态 1：预约、2：约满、3：停诊、4：结束


    public SchedulesVo() {

    }

    /**
     * Reads the eight fields in the same order writeToParcel writes them, so a change to either
     * method must be mirrored in the other.
     */
    protected SchedulesVo(Parcel in) {
        scheduleDate = in.readString();
        timeFlag = in.readInt();
        totalNumber = in.readInt();
        leftNumber = in.readInt();
        visitAddress = in.readString();
        regFee = in.readDouble();
        workId = in.readString();
        sourceState = in.readString();
    }

    public static final Creator<SchedulesVo> CREATOR = new Creator<SchedulesVo>() {
        @Override
        public SchedulesVo createFromParcel(Parcel in) {
            return new SchedulesVo(in);
        }

        @Override
        public SchedulesVo[] newArray(int size) {
            return new SchedulesVo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(scheduleDate);
        dest.writeInt(timeFlag);
        dest.writeInt(totalNumber);
        dest.writeInt(leftNumber);
        dest.writeString(visitAddress);
        dest.writeDouble(regFee);
        dest.writeString(workId);
        dest.writeString(sourceState);
    }

    /**
     * 获取排班状态
     * 状态,1预约,2约满,3停诊,4结束
     */
    public String getStatusStr() {
        // A null or unrecognised state, such as "5", yields an empty label rather than an error.
        if (sourceState != null) {
            switch (sourceState) {
                case "1":
                    return "预约";
                case "2":
                    return "约满";
                case "3":
                    return "停诊";
                case "4":
                    return "结束";
                default:
                    return "";
            }
        } else {
            return "";
        }
    }

    /**
     * 获取排班状态字体颜色
     */
    public int getStatusStrColor() {
        // States 2 and 4 share the same tips color, and null or unknown codes fall back to the
        // state 1 color, so only the label text tells those cases apart.
        if (sourceState != null) {
            switch (sourceState) {
                case "1":
                    return R.color.main;
                case "2":
                    return R.color.text_tips;
                case "3":
                    return R.color.deep_orange;
                case "4":
                    return R.color.text_tips;
                default:
                    return R.color.main;
            }
        } else {
            return R.color.main;
        }
    }

    public boolean isMorning() {
        return timeFlag == 1;
    }

    public boolean isAfternoon() {
        return timeFlag == 2;
    }

    public boolean isNight() {
        return timeFlag == 3;
    }

    public boolean isStop() {
        return sourceState != null && sourceState.equals("3");
    }

    public boolean hasNum() {
        // Availability comes from the state code alone, not from leftNumber, so state "1" with
        // zero tickets left still returns true.
        return sourceState != null && sourceState.equals("1");
    }

    public String getNumberStatus() {
        // With leftNumber 3 and totalNumber 20, the parts 余, 3, /总 and 20 go to
        // StringUtils.joinObjectsWithSpace; with leftNumber 0 or below, only 约满/总 and the total
        // are passed.
        return leftNumber > 0 ? StringUtils.joinObjectsWithSpace("余", leftNumber, "/总", totalNumber) : StringUtils.joinObjectsWithSpace("约满/总", totalNumber);
    }

}
