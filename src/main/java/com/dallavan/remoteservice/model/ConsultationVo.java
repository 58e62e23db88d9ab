/*
 * Holds one page of online consultation records and turns each record's raw codes into what a list
 * screen shows. ConsultationVo carries paging counters and the RecordVo list. Each RecordVo maps
 * the string status code onlineConsultAppointmentRecordStatus to a label, a color resource and the
 * visibility of the pay, cancel, consult, evaluate and consult-again actions, and it maps busType
 * to a type label and an icon. All status helpers read that one field, so a new status code must
 * be added to every switch that should react to it. getConsultTime builds a time string from
 * schedulingDate, startTime, endTime or createTime by cutting at fixed character positions.
 */
package com.dallavan.remoteservice.model;

import android.text.TextUtils;

import com.dallavan.common.util.StringUtils;
import com.dallavan.remoteservice.R;

import java.util.List;

/**
 * 在线咨询model
 **/
public class ConsultationVo {

    /**
     * pages, total, pageNo, pageSize and hasNextPage travel with list as paging data; no method in
     * this file reads them.
     */
    public int pages;

    public int total;

    public int pageNo;

    public int pageSize;

    public boolean hasNextPage;

    public List<RecordVo> list;

    /**
     * One consultation record; each display helper below derives its result only from this
     * record's own public fields, so it changes as soon as a field is reassigned.
     */
    public static class RecordVo {

        public String consultId;

        public String consultUserId;

        public String question;

        public String createTime;

        public String lastmodifyTime;

        /**
         * 1-图文问诊，2-复诊配药，3-电话问诊，4-视频问诊
         */
        public int busType;

        public String doctorId;

        public String doctorName;

        /**
         * Any value above zero shows the unread badge; zero or a negative count hides it.
         */
        public int unreadMsgCount;

        /**
         * Status code kept as a string and compared with "0" to "7"; an unknown code gives empty
         * text, the text_tips color and no action buttons, while null or empty gives the
         * transparent color instead.
         */
        public String onlineConsultAppointmentRecordStatus;

        public String userId;

        /**
         * 是否显示有未读消息
         *
         * @return true-显示，false-不显示
         */
        public boolean showUnreadMsgCount() {
            return unreadMsgCount > 0;
        }

        /**
         * 获取问诊订单状态文案
         *
         * @return 订单状态文案
         */
        public String getStatusText() {
            // The empty check must come first, because a switch on a null String throws
            // NullPointerException.
            if (TextUtils.isEmpty(onlineConsultAppointmentRecordStatus)) {
                return "";
            }

            // Codes 3 and 4 share the ended label and codes 5 and 6 share the cancelled label, so
            // the label alone cannot tell them apart; isShowEvaluateBtn still separates 3 from 4.
            switch (onlineConsultAppointmentRecordStatus) {
                case "0":
                    return "待支付";

                case "1":
                    return "待接诊";

                case "2":
                    return "进行中";

                case "3":
                case "4":
                    return "已结束";

                case "5":
                case "6":
                    return "已取消";

                case "7":
                    return "已关闭";

                default:
                    return "";
            }
        }

        /**
         * Color for the status label: codes 0 and 1 give deep orange, 2 the main color, 5 red, and
         * every other code, including 3, 4, 6 and 7, gives text_tips.
         */
        public int getStatusTextColorRes() {
            if (TextUtils.isEmpty(onlineConsultAppointmentRecordStatus)) {
                return R.color.transparent;
            }

            switch (onlineConsultAppointmentRecordStatus) {
                case "0":
                case "1":
                    return R.color.deep_orange;

                case "2":
                    return R.color.main;

                case "5":
                    return R.color.red;

                default:
                    return R.color.text_tips;
            }
        }

        /**
         * 问诊类型图标资源
         *
         * @return 图标资源
         */
        public int getConsultTypeImageRes() {
            // Returns 0 for any busType outside 1 to 4, the same cases in which getConsultTypeText
            // returns an empty string.
            switch (busType) {
                case 1:
                    return R.drawable.cloud_icon_img;

                case 3:
                    return R.drawable.cloud_icon_tel;

                case 4:
                    return R.drawable.cloud_icon_video2;

                case 2:
                    return R.drawable.cloud_icon_returnvisit;

                default:
                    return 0;
            }
        }

        /**
         * 问诊类型文案
         *
         * @return 问诊类型文案
         */
        public String getConsultTypeText() {
            switch (busType) {
                case 1:
                    return "图文问诊";

                case 3:
                    return "电话问诊";

                case 4:
                    return "视频问诊";

                case 2:
                    return "复诊配药";

                default:
                    return "";
            }
        }

        /**
         * 展示去支付按钮
         *
         * @return true-展示，false-不展示
         */
        public boolean isShowPayBtn() {
            // "0".equals(...) gives false for a null status without a guard; the single-code
            // checks below use the same form.
            return "0".equals(onlineConsultAppointmentRecordStatus);
        }

        /**
         * 展示取消按钮
         *
         * @return true-展示，false-不展示
         */
        public boolean isShowCancleBtn() {
            return "1".equals(onlineConsultAppointmentRecordStatus);
        }

        /**
         * 展示去问诊按钮
         *
         * @return true-展示，false-不展示
         */
        public boolean isShowConsultBtn() {
            return "2".equals(onlineConsultAppointmentRecordStatus);
        }

        /**
         * 展示去评价按钮
         *
         * @return true-展示，false-不展示
         */
        public boolean isShowEvaluateBtn() {
            return "3".equals(onlineConsultAppointmentRecordStatus);
        }

        /**
         * 是否展示处方
         *
         * @return true-展示，false-不展示
         */
        public boolean isShowPrescribe() {
            // Depends only on prescribeStatus and not on the order status; any value other than 1
            // hides the prescription.
            return prescribeStatus == 1;
        }

        /**
         * 展示再次问诊按钮
         *
         * @return true-展示，false-不展示
         */
        public boolean isShowConsultAgainBtn() {
            // Consult-again covers every finished state, codes 3 to 7 (ended, cancelled, closed);
            // codes 0 to 2 and unknown codes return false.
            if (TextUtils.isEmpty(onlineConsultAppointmentRecordStatus)) {
                return false;
            }

            switch (onlineConsultAppointmentRecordStatus) {
                case "3":
                case "4":
                case "5":
                case "6":
                case "7":
                    return true;

                default:
                    return false;
            }
        }

        /**
         * 是否进去聊天（IM）界面
         *
         * @return true-进去，false-不进去
         */
        public boolean isGotoIMPage() {
            // The chat screen opens only for in-progress (2) and ended (3, 4) records; unpaid,
            // waiting, cancelled and closed records do not open it.
            if (TextUtils.isEmpty(onlineConsultAppointmentRecordStatus)) {
                return false;

            }
            switch (onlineConsultAppointmentRecordStatus) {
                case "2":
                case "3":
                case "4":
                    return true;

                default:
                    return false;
            }
        }

        /**
         * 支付倒计时（支付剩余时间，单位秒）
         */
        public int payRemainingSeconds;

        /**
         * 是否显示支付倒计时
         *
         * @return true-显示，false-不显示
         */
        public boolean isShowPayTimer() {
            // Both conditions are needed: a pending-payment record whose payRemainingSeconds has
            // reached 0 hides the timer, and a positive count under any other status is ignored.
            return "0".equals(onlineConsultAppointmentRecordStatus) && payRemainingSeconds > 0;
        }

        /**
         * 接诊剩余秒数
         */
        public int acceptRemainingSeconds;

        /**
         * 就诊结束剩余秒数
         */
        public int endRemainingSeconds;

        /**
         * 结束时间
         */
        public String endTime;

        /**
         * 支付时间
         */
        public String payTime;

        /**
         * 本地服务器时间
         */
        public long localCurrentTime;

        /**
         * 开方状态，1开方
         */
        public int prescribeStatus;

        /**
         * 性别
         */
        public String gender;

        /**
         * 年龄
         */
        public int age;

        /**
         * 姓名
         */
        public String userName;

        /**
         * 手机电话号码
         */
        public String mobile;

        /**
         * 头像
         */
        public String header;

        /**
         * 交易id
         */
        public String tradeNo;

        public String roomId;

        /**
         * 排班日期
         */
        public String schedulingDate;

        /**
         * 挂号流水号
         */
        public String registeredSerialNo;

        /**
         * 过期时间
         */
        public String expiretime;

        /**
         * 科室编码
         */
        public String departmentCode;

        /**
         * 科室名称
         */
        public String departmentName;

        public String supervisonUploadFlag;

        /**
         * 患者证件类型
         */
        public int patientIdentityCardType;

        /**
         * 患者证件号码
         */
        public String patientIdentityCardNumber;

        /**
         * 患者手机号
         */
        public String phoneNo;

        /**
         * 拒绝原因
         */
        public String refusalReason;

        /**
         * 是否医保
         */
        public int isMedInsurance;

        /**
         * 是否可以评价
         */
        public int isEvaluable;

        /**
         * 开始时间
         */
        public String startTime;

        /**
         * 问诊发起人联系电话
         */
        public String consultAskTelephone;

        /**
         * 取消发起类型
         */
        public int cancelType;
        /**
         * 问诊状态
         */
        public int consultStatus;
        /**
         * 病种名称
         */
        public String diseasesName;

        public String hospitalCode;
        /**
         * 门诊患者id
         */
        public String patientCode;

        public String departmentId;
        public String doctorCode;
        public String doctorJobTitle;
        public String hospitalName;
        public String consultType;

        /**
         * 费用
         */
        public double cost;

        public String personName;

        /**
         * Prefixes the question with the label 病情 through StringUtils.joinWithSpace; question is
         * passed as it is, even when null.
         */
        public String getQuestion() {
            return StringUtils.joinWithSpace("病情", question);
        }

        /**
         * 问诊时间，用于显示
         *
         * @return 问诊时间
         */
        public String getConsultTime() {
//            3个属性:排班日期 开始时间 结束时间
//            1、没有排班日期:   创建时间: yyyy-MM-dd hh：mm
//            2、有排班日期:    排班日期: yyyy-MM-dd
//               结束时间为空:开始时间: hh:mm
//                           开始时间: hh:mm-结束时间: hh:mm

            if (TextUtils.isEmpty(schedulingDate)) {
                // Without a scheduling date only createTime is shown, cut to its first 16
                // characters, so "yyyy-MM-dd HH:mm:ss" becomes "yyyy-MM-dd HH:mm"; a null
                // createTime or one shorter than 16 characters becomes an empty string before
                // emptyToDefault.
                return StringUtils.emptyToDefault(createTime == null || createTime.length() < 16 ? "" : createTime.substring(0, 16));
            }

            String s0 = null;
            // The date part is taken only when schedulingDate is longer than 10 characters;
            // otherwise s0 stays null.
            if (schedulingDate.length() > 10) {
                s0 = schedulingDate.substring(0, 10);
            }

            String s1 = null;
            // Characters 11 to 15 of a "yyyy-MM-dd HH:mm:ss" string are the HH:mm part; the
            // leading space separates it from the date, and strings of 16 characters or fewer are
            // skipped.
            if (!TextUtils.isEmpty(startTime) && startTime.length() > 16) {
                s1 = " " + startTime.substring(11, 16);
            }

            String s2 = null;
            // Same slice of endTime with a dash in front, so all three parts together give
            // "yyyy-MM-dd HH:mm-HH:mm".
            if (!TextUtils.isEmpty(endTime) && endTime.length() > 16) {
                s2 = "-" + endTime.substring(11, 16);
            }

            // The separators are already inside s1 and s2, which is why the join adds none of its
            // own.
            return StringUtils.joinWithoutSpace(s0, s1, s2);
        }
    }
}
