/*
 * Describes one queue record at a hospital area: department, doctor, the patient's own number
 * against the current number, wait figures and patient identity fields. It is passed between
 * components as a Parcelable with twenty-three fields, which the Parcel constructor reads in the
 * same order writeToParcel writes them. Three helpers build display strings: department with
 * hospital area, name with card number, and department with doctor.
 */
package com.dallavan.queue.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.dallavan.common.util.StringUtils;

/**
 * 排队记录
 */
public class MyQueueItemVo implements Parcelable {

    /**
     * 院区编码
     */
    public String hospitalCode;
    /**
     * 院区名称
     */
    public String hospitalName;
    /**
     * 科室名称
     */
    public String departmentName;
    /**
     * 就诊位置
     */
    public String departmentLocation;
    /**
     * 医生姓名
     */
    public String doctorName;
    /**
     * 本人号
     */
    public String serialNumber;
    /**
     * 当前号
     */
    public String currentNumber;
    /**
     * 前序号
     */
    public String frontNumber;
    /**
     * 平均等待时间
     */
    public double avgTime;
    /**
     * 预计等待时间
     */
    public String expectTime;
    /**
     * 前面排队人数
     */
    public String waitingNumber;
    /**
     * 患者姓名
     */
    public String patientName;
    /**
     * 排队更新时间
     */
    public String queuesUpdateTime;
    /**
     * 患者卡号
     */
    public String patientMedicalCardNumber;
    /**
     * 患者卡类型
     */
    public String patientMedicalCardType;
    /**
     * 患者编号
     */
    public String patientCode;
    public String departmentCode;
    /**
     * 队项目名称
     */
    public String queueItemName;
    /**
     * 排队服务记录ID
     */
    public String queuingServiceRecordID;
    public String idCard;
    public String idCardCode;
    /**
     * 队列类型
     */
    public String queueType;
    /**
     * 患者类型
     */
    public String patientType;

    /**
     * Field order here must mirror writeToParcel exactly. avgTime is the only non-string field and
     * is read with readDouble, so moving it would misalign every string after it.
     */
    protected MyQueueItemVo(Parcel in) {
        hospitalCode = in.readString();
        hospitalName = in.readString();
        departmentName = in.readString();
        departmentLocation = in.readString();
        doctorName = in.readString();
        serialNumber = in.readString();
        currentNumber = in.readString();
        frontNumber = in.readString();
        avgTime = in.readDouble();
        expectTime = in.readString();
        waitingNumber = in.readString();
        patientName = in.readString();
        queuesUpdateTime = in.readString();
        patientMedicalCardNumber = in.readString();
        patientMedicalCardType = in.readString();
        patientCode = in.readString();
        departmentCode = in.readString();
        queueItemName = in.readString();
        queuingServiceRecordID = in.readString();
        idCard = in.readString();
        idCardCode = in.readString();
        queueType = in.readString();
        patientType = in.readString();
    }

    /**
     * MyQueuePatientVo also uses this creator to rebuild its familyQueue list from a Parcel.
     */
    public static final Creator<MyQueueItemVo> CREATOR = new Creator<MyQueueItemVo>() {
        @Override
        public MyQueueItemVo createFromParcel(Parcel in) {
            return new MyQueueItemVo(in);
        }

        @Override
        public MyQueueItemVo[] newArray(int size) {
            return new MyQueueItemVo[size];
        }
    };

    public MyQueueItemVo() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(hospitalCode);
        dest.writeString(hospitalName);
        dest.writeString(departmentName);
        dest.writeString(departmentLocation);
        dest.writeString(doctorName);
        dest.writeString(serialNumber);
        dest.writeString(currentNumber);
        dest.writeString(frontNumber);
        // Written as a double to match readDouble in the constructor.
        dest.writeDouble(avgTime);
        dest.writeString(expectTime);
        dest.writeString(waitingNumber);
        dest.writeString(patientName);
        dest.writeString(queuesUpdateTime);
        dest.writeString(patientMedicalCardNumber);
        dest.writeString(patientMedicalCardType);
        dest.writeString(patientCode);
        dest.writeString(departmentCode);
        dest.writeString(queueItemName);
        dest.writeString(queuingServiceRecordID);
        dest.writeString(idCard);
        dest.writeString(idCardCode);
        dest.writeString(queueType);
        dest.writeString(patientType);
    }

    /**
     * 科室（院区）
     */
    public String getDeptAndHospArea() {
        // Concatenates the fields directly, giving the form department(hospital area).
        return departmentName + "(" + hospitalName + ")";
    }

    /**
     * 姓名(卡号)
     */
    public String getNameCardStr() {
        // A null or empty name returns an empty string, even when a card number is present.
        if (TextUtils.isEmpty(patientName)) {
            return "";
        }
        // Long names are shortened before the card number is added. A seven-character name becomes
        // its first four characters, then "...", then the card number in parentheses. Names of
        // five or fewer characters are shown whole.
        if (patientName.length() > 5) {
            return patientName.substring(0, 4) + "...(" + patientMedicalCardNumber + ")";
        }
        return patientName + "(" + patientMedicalCardNumber + ")";
    }

    /**
     * 科室（医生）
     */
    public String getDeptAndDocName() {
        // The doctor suffix is appended only when doctorName has text. For example, department X
        // with doctor Y gives X(Y), while no doctor leaves just the department.
        String deptName = StringUtils.nullToEmpty(departmentName);
        if (!TextUtils.isEmpty(doctorName)) {
            deptName += "(" + doctorName + ")";
        }
        return deptName;
    }

}
