/*
 * Extends the list record with the full application and builds from it the patient and
 * hospital-stay objects other screens take. It is parcelled by the inherited writeToParcel, which
 * writes the runtime object as JSON, so these extra fields travel too.
 */
package com.dallavan.blfy.model;

import android.os.Parcel;

import com.alibaba.fastjson.JSON;

import java.util.List;

/**
 * A copy application with everything it was made with. applicantType: 1 the patient, 2 an agent;
 * copyType "1" is a paper copy.
 */
public class BlfyApplyRecordDetailVo extends BlfyApplyRecordVo {
    public String rejectReason;
    public String patientIdentityCardNumber;
    public int patientIdentityCardType;
    public String patientTelephone;
    public String inDate;
    public String outDate;
    public int applicantType;
    public int applicantIdentityCardType;
    public String copyType;
    public int copyNumber;
    public String remarkInfo;
    public List<BlfyParamCopyVo> copyContentList;
    public List<BlfyParamUseVo> copyUseList;
    public List<BlfyParamPicVo> copyApplyPictureInfoList;
    public String consigneeName;
    public String consigneeTelephone;
    public String consigneeDetailedAddress;
    public String deliveryModeCode;
    public String deliveryModeName;
    public String payModeCode;
    public String payModeName;
    public String expressNumber;

    public boolean isSelfApply() {
        // Any value but 2, including 0 when the field is absent, counts as the patient applying.
        return applicantType != 2;
    }

    public boolean hasLeftTime() {
        // Remaining ms is the seconds left minus the time since receipt: 900 s left and received
        // 60 s ago gives 900000 − 60000 = 840000 > 0, so true.
        return copyApplyPayTimeEnd * 1000 - (System.currentTimeMillis() - localCurrentTime) > 0;
    }

    public String getCopyTypeStr() {
        // Any value other than "1", null included, shows the electronic-copy label.
        return "1".equals(copyType) ? "纸质版" : "电子版";
    }

    public BlfyPatientVo getPatientVo() {
        BlfyPatientVo vo = new BlfyPatientVo();
        vo.patientName = patientName;
        vo.patientIdentityCardType = patientIdentityCardType;
        vo.patientIdentityCardNumber = patientIdentityCardNumber;
        vo.patientTelephone = patientTelephone;
        return vo;
    }

    public BlfyInHospRecordVo getInHospRecordVo() {
        BlfyInHospRecordVo vo = new BlfyInHospRecordVo();
        vo.patientName = patientName;
        // Names differ here: visitingDepartmentName fills departmentName and hospitalizationNumber
        // fills inHospitalRecordNumber.
        vo.departmentName = visitingDepartmentName;
        vo.inDate = inDate;
        vo.outDate = outDate;
        vo.inHospitalRecordNumber = hospitalizationNumber;
        return vo;
    }

    /**
     * Hides the parent's CREATOR so that unparcelling yields this subclass with all its fields.
     */
    public static final Creator<BlfyApplyRecordDetailVo> CREATOR = new Creator<BlfyApplyRecordDetailVo>() {
        @Override
        public BlfyApplyRecordDetailVo createFromParcel(Parcel in) {
            return JSON.parseObject(in.readString(), BlfyApplyRecordDetailVo.class);
        }

        @Override
        public BlfyApplyRecordDetailVo[] newArray(int size) {
            return new BlfyApplyRecordDetailVo[size];
        }
    };
}
