/*
 * Fields are filled by name from the detail response. The three predicates and getConsultStatus
 * all read the same status string, so a null status or one outside 0 to 7 matches no predicate and
 * gives an empty label.
 */
package com.dallavan.chat.model;

/**
 * The detail of one consultation (auth/consult/detail) that drives the chat room's status bar:
 * status code as in the consultation list (0 unpaid, 1 waiting, 2 in progress, 3/4 ended, 5/6
 * cancelled, 7 closed), the seconds left to be accepted or to end, the doctor and the request.
 */
public class ChatInfoVo {
    public String consultId;
    public String onlineConsultAppointmentRecordStatus;
    public long acceptRemainingSeconds;
    public long endRemainingSeconds;
    public String createTime;
    public DoctorVo doctor;
    public AskVo ask;

    public static class DoctorVo {
        public String id;
        public String code;
        public String name;
    }

    public static class AskVo {
        public String departmentId;
        public int busType;
        public String consultType;
        public String personName;
    }

    /**
     * Status 0 (unpaid) is neither unstarted, in progress nor ended.
     */
    public boolean isUnStart() {
        return "1".equals(onlineConsultAppointmentRecordStatus);
    }

    public boolean isInProgress() {
        return "2".equals(onlineConsultAppointmentRecordStatus);
    }

    /**
     * Ended, cancelled and closed all count as over here, so isEnd is true for 3 through 7, while
     * getConsultStatus still tells them apart.
     */
    public boolean isEnd() {
        return "3".equals(onlineConsultAppointmentRecordStatus) || "4".equals(onlineConsultAppointmentRecordStatus)
                || "5".equals(onlineConsultAppointmentRecordStatus) || "6".equals(onlineConsultAppointmentRecordStatus)
                || "7".equals(onlineConsultAppointmentRecordStatus);
    }

    /**
     * A null status returns early because a switch on a null String throws NullPointerException.
     */
    public String getConsultStatus() {
        if (onlineConsultAppointmentRecordStatus == null) {
            return "";
        }
        // Codes 3 and 4 share one label, and so do 5 and 6; any other string, such as "8", falls
        // to the empty default.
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
}
