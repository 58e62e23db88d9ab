/*
 * Holds one lab report header and its list of result lines, so it can be passed between Android
 * components as a Parcel. writeToParcel and the Parcel constructor go through the same fields in
 * the same order. inspectionItems is last, written as a typed list of InspectContentVo and rebuilt
 * through that class's CREATOR. getInspectDate derives a date-only display string from
 * inspectTime.
 */
package com.dallavan.report.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dallavan.baselib.util.DateUtil;

import java.util.List;

/**
 * 检验报告vo
 */
public class InspectVo implements Parcelable {

    public String inspectId;//检验id
    public String inspectOddNumbers;//检验单号
    public String inspectName;//检验名称
    /**
     * Written with writeInt and read with readInt, so an unset value travels as 0.
     */
    public int inspectStatus;//状态
    public String checkOddNumbers;//检查单号
    public String departmentName;//检验科室名称
    public String departmentId;//检验科室id；
    public String doctorId;//检验医生id
    public String doctorName;//医生姓名
    public String auditor;//审核者
    public String reporter;//报告者
    public String patientName;//患者姓名
    public String inspectTime;//检验时间
    public String executeDepartmentId;//执行科室id
    public String executeDepartmentName;//执行科室名称
    /**
     * examTime is carried through the Parcel, but getInspectDate reads inspectTime, not examTime.
     */
    public String examTime;//检验时间
    public String reportTime;//报告时间
    public String organizationName;//所属机构名称

    public List<InspectContentVo> inspectionItems;//检验项目


    /**
     * Reformats inspectTime from "yyyy-MM-dd HH:mm:ss" to "yyyy-MM-dd", so the time of day is
     * dropped. Null or unparsable input is handled however DateUtil.formatDate handles it.
     */
    public String getInspectDate() {
        return DateUtil.formatDate(inspectTime, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd");
    }

    public InspectVo() {
    }


    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The order must match the Parcel constructor exactly. Each new field needs a matching read in
     * the same position, otherwise inspectionItems and every field after the change are misread.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.inspectId);
        dest.writeString(this.inspectOddNumbers);
        dest.writeString(this.inspectName);
        dest.writeInt(this.inspectStatus);
        dest.writeString(this.checkOddNumbers);
        dest.writeString(this.departmentName);
        dest.writeString(this.departmentId);
        dest.writeString(this.doctorId);
        dest.writeString(this.doctorName);
        dest.writeString(this.auditor);
        dest.writeString(this.reporter);
        dest.writeString(this.patientName);
        dest.writeString(this.inspectTime);
        dest.writeString(this.executeDepartmentId);
        dest.writeString(this.executeDepartmentName);
        dest.writeString(this.examTime);
        dest.writeString(this.reportTime);
        dest.writeString(this.organizationName);
        dest.writeTypedList(this.inspectionItems);

    }

    /**
     * Reads the fields in the order writeToParcel wrote them. Only CREATOR calls this.
     */
    protected InspectVo(Parcel in) {
        this.inspectId = in.readString();
        this.inspectOddNumbers = in.readString();
        this.inspectName = in.readString();
        this.inspectStatus = in.readInt();
        this.checkOddNumbers = in.readString();
        this.departmentName = in.readString();
        this.departmentId = in.readString();
        this.doctorId = in.readString();
        this.doctorName = in.readString();
        this.auditor = in.readString();
        this.reporter = in.readString();
        this.patientName = in.readString();
        this.inspectTime = in.readString();
        this.executeDepartmentId = in.readString();
        this.executeDepartmentName = in.readString();
        this.examTime = in.readString();
        this.reportTime = in.readString();
        this.organizationName = in.readString();
        // A list written as null comes back as null, not as an empty list.
        this.inspectionItems = in.createTypedArrayList(InspectContentVo.CREATOR);
    }

    /**
     * Android finds this field by name when it unparcels an InspectVo.
     */
    public static final Parcelable.Creator<InspectVo> CREATOR = new Parcelable.Creator<InspectVo>() {
        @Override
        public InspectVo createFromParcel(Parcel source) {
            return new InspectVo(source);
        }

        @Override
        public InspectVo[] newArray(int size) {
            return new InspectVo[size];
        }
    };
}
