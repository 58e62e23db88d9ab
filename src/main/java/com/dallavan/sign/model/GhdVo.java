/*
 * Flat data of a registration slip, with two display helpers: one for sex and one for the visit
 * time range.
 */
package com.dallavan.sign.model;

import com.dallavan.baselib.util.DateUtil;

/**
 * The registration slip of one appointment.
 */
public class GhdVo {
    public String patientName;
    public String sex;
    public Integer patientAge;
    public String patientMedicalCardNumber;
    public String regFee;
    public String hospitalCode;
    public String hospitalName;
    public String departmentName;
    public String departmentLocation;
    public String doctorName;
    public String scheduleDate;
    public String beginTime;
    public String endTime;
    public String serialNumber;
    public String commitTime;

    public String getSex() {
        // 1 maps to 男 and 2 to 女; any other code, null included, is returned unchanged.
        return "1".equals(sex) ? "男" : "2".equals(sex) ? "女" : sex;
    }

    /**
     * Both ends are reformatted from yyyy-MM-dd HH:mm:ss to HH:mm, so a begin at 08:00:00 and an
     * end at 08:30:00 on one day give 08:00-08:30.
     */
    public String getTime() {
        return DateUtil.formatDate(beginTime, "yyyy-MM-dd HH:mm:ss", "HH:mm")
                + "-" + DateUtil.formatDate(endTime, "yyyy-MM-dd HH:mm:ss", "HH:mm");
    }
}
