package com.dallavan.common.model;

/**
 * Plain holder. Money amounts are kept as Strings, so callers must parse them before any
 * arithmetic.
 */
public class InhospitalVo {
	public String balance;// 病人账户余额
	public String bedNumber;// 床位号
	public String departmentName;// 科室名称
	public String inDate;// 入院时间
	public String organizationId;// 机构编码
	public String organizationName;// 机构名称
	public String patientName;// 患者姓名
	public String totalBalance;// 病人账户余额总价
	public String totalFee;// 预(结)交款
	public String selfFee;// 本人现金总额
	public String medicalExpensesCost;// 个人此次垫支费用
	public String otherDescription;// 已自理费用的说明
	public int status;// 在院状态
	public String inHospitalRecordCode;// 住院流水号
	public String inHospitalRecordNumber;// 住院号
	public String outDate;// 出院时间
}
