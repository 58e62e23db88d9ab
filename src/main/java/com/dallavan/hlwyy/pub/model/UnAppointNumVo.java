package com.dallavan.hlwyy.pub.model;

public class UnAppointNumVo {
    public int emergency;// 急诊
    public int outpatient;// 门诊
    public int hospitalization;// 住院
    public int other;// 其他
    public int total;// 总数
}
