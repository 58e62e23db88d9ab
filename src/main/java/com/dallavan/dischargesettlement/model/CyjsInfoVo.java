/*
 * Summary of one hospital stay, with getters that turn codes, dates and amounts into display
 * strings. getBackCost and isNeedOwnCost both compare deposit plus medical insurance against the
 * total. getHospitalDate relies on getDate to trim each date.
 */
package com.dallavan.dischargesettlement.model;

import android.text.TextUtils;

import com.dallavan.baselib.util.AppContext;
import com.dallavan.common.util.PriceFormatUtils;
import com.dallavan.common.util.StringUtils;
import com.dallavan.dischargesettlement.R;

public class CyjsInfoVo {

    public double totalCost;
    public String inHospitalRecordNumber;
    public String patientCode;
    public String wardNumber;
    public String patientAge;
    public double medicalExpensesCost;
    public double depositCost;
    public double paymentPendingCost;
    public String patientName;
    public String hospitalizedDate;
    public String patientSex;
    public String leaveHospitalDate;
    public String days;
    public String costType;
    public String leaveHospitalDiagnosis;
    public String departmentName;
    public String hospitalizedDiagnosis;
    public String departmentCode;
    public String hospitalName;
    public String hospitalCode;

    public String getAge() {
        return !TextUtils.isEmpty(patientAge) ? StringUtils.joinWithoutSpace(patientAge, "岁") : "";
    }

    public String getSex() {
        return "1".equals(patientSex) ? "男" : "2".equals(patientSex) ? "女" : "未知";
    }

    public String getCostType() {
        // "01" gives 自费 and "02" gives 医保; any other value, including null, gives 未知.
        return "01".equals(costType) ? "自费" : "02".equals(costType) ? "医保" : "未知";
    }

    public String getHospitalDate() {
        // Each end is cut to its first 10 characters and the two are joined with "—". getDate
        // turns a null end into "".
        return StringUtils.joinWithoutSpace(getDate(hospitalizedDate), "—", getDate(leaveHospitalDate));
    }

    public String getWardNumber() {
        // Wraps the number as "病房" + number + "房"; empty or null gives "".
        return !TextUtils.isEmpty(wardNumber) ? StringUtils.joinWithoutSpace("病房", wardNumber, "房") : "";
    }

    public String getHospitalDays() {
        // Fills the inhospital_days string resource with days through the application context.
        return !TextUtils.isEmpty(days) ? AppContext.getContext().getString(R.string.inhospital_days, days) : "";
    }

    public String getTotalCost() {
        return PriceFormatUtils.formatPrice(totalCost, 16, 16).toString();
    }

    public String getDepositCost() {
        return PriceFormatUtils.formatPrice(depositCost, 16, 16).toString();
    }

    public String getMedicalExpensesCost() {
        return PriceFormatUtils.formatPrice(medicalExpensesCost, 16, 16).toString();
    }

    public String getPaymentPendingCost() {
        return PriceFormatUtils.formatPrice(paymentPendingCost, 16, 16).toString();
    }

    public String getBackCost() {
        // Deposit plus medical minus total. For example, 5000 + 3000 - 7000 gives 1000, while 2000
        // + 3000 - 5500 gives -500.
        return PriceFormatUtils.formatPrice(depositCost + medicalExpensesCost - totalCost, 16, 16).toString();
    }

    public boolean isNeedOwnCost() {
        // True only when the sum is strictly below the total; an exact match gives false.
        return depositCost + medicalExpensesCost < totalCost;
    }

    public String getDate(String s) {
        // Keeps the first 10 characters of a longer string, so a 19-character timestamp keeps only
        // its leading 10. Shorter strings pass through unchanged.
        return s == null ? "" : s.length() > 10 ? s.substring(0, 10) : s;
    }

}
