package com.dallavan.checkappointment.b;

/**
 * 就诊类型
 *
 */
public enum VisitType {
    /**
     * Declaration order fixes the ordinals: OUTPATIENT is 0 and INPATIENT is 1.
     */
    OUTPATIENT,//门诊
    INPATIENT //住院
}
