/*
 * Holds one examination report and moves it between Android components as a Parcel. writeToParcel
 * and the Parcel constructor must handle the same 23 fields in the same order, because values are
 * read back by position and not by name. The CREATOR rebuilds instances through that constructor.
 * getCheckDate does not read any field; it only reformats the string it is given.
 */
package com.dallavan.report.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dallavan.baselib.util.DateUtil;

import java.util.List;

/**
 * 检查报告vo
 */
public class CheckVo implements Parcelable {

    public String hospitalCode;//医院代码
    public String hospitalName;//医院名称
    public String requestId;
    public String checkId;
    public String checkOddNumbers;
    public String checkName;
    public String checkTime;//检查日
    public String reportTime;
    public String examTime;
    public String departmentCode;//检查科室代码
    public String departmentName;//检查科室
    public String doctorCode;//申请医生代码
    public String doctorName;//申请医生
    public String executeDepartmentCode;//执行科室代码
    public String executeDepartmentName;//执行科室名称
    public String reporter;//报告者
    public String auditor;//签核者
    public String checkPart;
    public String patientName;//患者姓名
    public String checkMethod;
    public String advice;//建议
    public List<CheckContentVo> reportContents;
    public String url;


    /**
     * Reformats the given string from "yyyy-MM-dd HH:mm:ss" to "yyyy-MM-dd HH:mm", which drops the
     * seconds. The result depends on DateUtil.formatDate, including what it returns for null or
     * badly formatted input.
     */
    public String getCheckDate(String str) {
        return DateUtil.formatDate(str, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm");
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.hospitalCode);
        dest.writeString(this.hospitalName);
        dest.writeString(this.requestId);
        dest.writeString(this.checkId);
        dest.writeString(this.checkOddNumbers);
        dest.writeString(this.checkName);
        dest.writeString(this.checkTime);
        dest.writeString(this.reportTime);
        dest.writeString(this.examTime);
        dest.writeString(this.departmentCode);
        dest.writeString(this.departmentName);
        dest.writeString(this.doctorCode);
        dest.writeString(this.doctorName);
        dest.writeString(this.executeDepartmentCode);
        dest.writeString(this.executeDepartmentName);
        dest.writeString(this.reporter);
        dest.writeString(this.auditor);
        dest.writeString(this.checkPart);
        dest.writeString(this.patientName);
        dest.writeString(this.checkMethod);
        dest.writeString(this.advice);
        // A null list is written as a marker, and createTypedArrayList reads it back as null. The
        // elements are written through CheckContentVo's own writeToParcel.
        dest.writeTypedList(this.reportContents);
        dest.writeString(this.url);
    }

    public CheckVo() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel wrote them. Only CREATOR calls this.
     */
    protected CheckVo(Parcel in) {
        this.hospitalCode = in.readString();
        this.hospitalName = in.readString();
        this.requestId = in.readString();
        this.checkId = in.readString();
        this.checkOddNumbers = in.readString();
        this.checkName = in.readString();
        this.checkTime = in.readString();
        this.reportTime = in.readString();
        this.examTime = in.readString();
        this.departmentCode = in.readString();
        this.departmentName = in.readString();
        this.doctorCode = in.readString();
        this.doctorName = in.readString();
        this.executeDepartmentCode = in.readString();
        this.executeDepartmentName = in.readString();
        this.reporter = in.readString();
        this.auditor = in.readString();
        this.checkPart = in.readString();
        this.patientName = in.readString();
        this.checkMethod = in.readString();
        this.advice = in.readString();
        // Relies on CheckContentVo.CREATOR reading back exactly what CheckContentVo wrote, so the
        // url read after it lines up.
        this.reportContents = in.createTypedArrayList(CheckContentVo.CREATOR);
        this.url = in.readString();
    }

    /**
     * Android looks up this static field by name when it unparcels a CheckVo, so it must stay
     * public, static and named CREATOR.
     */
    public static final Parcelable.Creator<CheckVo> CREATOR = new Parcelable.Creator<CheckVo>() {
        @Override
        public CheckVo createFromParcel(Parcel source) {
            return new CheckVo(source);
        }

        @Override
        public CheckVo[] newArray(int size) {
            return new CheckVo[size];
        }
    };
}
