/*
 * Holds one visit record from the outpatient list as public fields and carries it between Android
 * components as a Parcelable. The getters turn raw values into display text: two pick the first
 * non-empty of two alternative number fields, one maps a sex code to a Chinese label, and one
 * appends an age suffix. Each getter returns an empty string rather than null when nothing is
 * available. writeToParcel and the Parcel constructor move all twenty-four fields in one fixed
 * order, which must stay identical on both sides.
 */
package com.dallavan.healthrecord.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.dallavan.common.util.StringUtils;

/**
 * 门诊列表数据
 */

public class HealthRecordVo implements Parcelable {


    public String dateOfConsultation;
    public String patientCode;
    public String patientName;
    public String hospitalCode;
    public String hospitalName;
    public String departmentCode;
    public String departmentName;
    public String patientNature;
    public String patientSex;
    public String patientAge;
    public String doctorCode;
    public String doctorName;
    public String outpatientType;
    /**
     * The only int field, so it is written with writeInt and read with readInt at its own slot
     * between the strings.
     */
    public int type;
    public String typeName;
    public String diagnosisName;
    public String outpatientNumber;
    public String inHospitalRecordNumber;
    public String hospitalizationNumber;
    public String inHospitalRecordCode;
    public String admissionNumber;
    public String outpatientSeekingNumber;
    public String hisOrderNumber;
    public String hisBusNumber;


    /**
     * Prefers hospitalizationNumber and falls back to inHospitalRecordCode. For example, null and
     * "Z01" give "Z01", and both empty give "".
     */
    public String getHospitalzationNumber() {
        if (TextUtils.isEmpty(hospitalizationNumber)) {
            if (TextUtils.isEmpty(inHospitalRecordCode)) {
                return "";
            } else {
                return inHospitalRecordCode;
            }
        }
        return hospitalizationNumber;
    }

    /**
     * Same fallback pattern on other fields: inHospitalRecordNumber first, then admissionNumber,
     * then "".
     */
    public String getHospitalzationCode() {
        if (TextUtils.isEmpty(inHospitalRecordNumber)) {
            if (TextUtils.isEmpty(admissionNumber)) {
                return "";
            } else {
                return admissionNumber;
            }
        }
        return inHospitalRecordNumber;
    }

    /**
     * Maps code "1" to 男 (male) and "2" to 女 (female); any other value, including null, gives "".
     * Calling equals on the literal keeps a null code from throwing.
     */
    public String getPatientSex() {
        if ("1".equals(patientSex)) {
            return "男";
        } else if ("2".equals(patientSex)) {
            return "女";
        }
        return "";
    }

    /**
     * An empty or null age gives "" so that no bare suffix is shown; otherwise the age and the
     * suffix 岁 are passed to StringUtils.joinWithoutSpace.
     */
    public String getPatientAge() {
        if (TextUtils.isEmpty(patientAge))
            return "";
        return StringUtils.joinWithoutSpace(new String[]{patientAge, "岁"});
    }

    /**
     * Required by the Parcelable contract; Android uses it to rebuild instances from a Parcel and
     * to allocate typed arrays.
     */
    public static final Parcelable.Creator<HealthRecordVo> CREATOR = new Parcelable.Creator<HealthRecordVo>() {

        @Override
        public HealthRecordVo createFromParcel(Parcel source) {
            return new HealthRecordVo(source);
        }

        @Override
        public HealthRecordVo[] newArray(int size) {
            return new HealthRecordVo[size];
        }
    };

    @Override
    public int describeContents() {
        // No file descriptors are written, so no special content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order is the Parcel layout. Each write must have a matching read at the same
        // position in the Parcel constructor, or every later field is read from the wrong slot.
        dest.writeString(this.dateOfConsultation);
        dest.writeString(this.patientCode);
        dest.writeString(this.patientName);
        dest.writeString(this.hospitalCode);
        dest.writeString(this.hospitalName);
        dest.writeString(this.departmentCode);
        dest.writeString(this.departmentName);
        dest.writeString(this.patientNature);
        dest.writeString(this.patientSex);
        dest.writeString(this.patientAge);
        dest.writeString(this.doctorCode);
        dest.writeString(this.doctorName);
        dest.writeString(this.outpatientType);
        dest.writeInt(this.type);
        dest.writeString(this.typeName);
        dest.writeString(this.diagnosisName);
        dest.writeString(this.outpatientNumber);
        dest.writeString(this.inHospitalRecordNumber);
        dest.writeString(this.hospitalizationNumber);
        dest.writeString(this.inHospitalRecordCode);
        dest.writeString(this.admissionNumber);
        dest.writeString(this.outpatientSeekingNumber);
        dest.writeString(this.hisOrderNumber);
        dest.writeString(this.hisBusNumber);
    }

    /**
     * Declaring the Parcel constructor removes Java's implicit default constructor, so this keeps
     * no-argument creation available.
     */
    public HealthRecordVo() {
    }

    protected HealthRecordVo(Parcel in) {
        // Reads back in exactly the order and types that writeToParcel wrote.
        this.dateOfConsultation = in.readString();
        this.patientCode = in.readString();
        this.patientName = in.readString();
        this.hospitalCode = in.readString();
        this.hospitalName = in.readString();
        this.departmentCode = in.readString();
        this.departmentName = in.readString();
        this.patientNature = in.readString();
        this.patientSex = in.readString();
        this.patientAge = in.readString();
        this.doctorCode = in.readString();
        this.doctorName = in.readString();
        this.outpatientType = in.readString();
        this.type = in.readInt();
        this.typeName = in.readString();
        this.diagnosisName = in.readString();
        this.outpatientNumber = in.readString();
        this.inHospitalRecordNumber = in.readString();
        this.hospitalizationNumber = in.readString();
        this.inHospitalRecordCode = in.readString();
        this.admissionNumber = in.readString();
        this.outpatientSeekingNumber = in.readString();
        this.hisOrderNumber = in.readString();
        this.hisBusNumber = in.readString();
    }
}
