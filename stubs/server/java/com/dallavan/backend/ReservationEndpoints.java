package com.dallavan.backend;

import com.alibaba.fastjson.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Endpoints for inpatient reservation: the admission certificates the doctors issued
 * ("hospitalizationCertificates"), and the reservations made on them ("hospitalizationReservations";
 * status 01 reserved, 02 confirmed by the ward, 03 cancelled). A submission on a certificate that
 * already has a reservation in 01 changes that reservation; a confirmed one can be neither changed
 * nor cancelled.
 */
class ReservationEndpoints {

    private static final String BASE = "auth/hospitalizationReservation/";

    static void register(HospitalServer server) {
        server.route(BASE + "queryHospitalizationReservation", call -> {
            String hospitalCode = call.require("hospitalCode");
            String patientCode = call.require("patientCode");
            JSONObject latest = null;
            for (JSONObject row : server.table("hospitalizationReservations").toJavaList(JSONObject.class)) {
                if (hospitalCode.equals(row.getString("hospitalCode")) && patientCode.equals(row.getString("patientCode"))) {
                    latest = row;
                }
            }
            return latest;
        });
        server.route(BASE + "getHospitalizationCertificate", call ->
                certificate(server, call.require("hospitalCode"), call.require("patientCode"), null));
        server.route(BASE + "hospitalizationReservationSubmission", call -> {
            String hospitalCode = call.require("hospitalCode");
            String patientCode = call.require("patientCode");
            JSONObject certificate = certificate(server, hospitalCode, patientCode, call.require("hospitalProveCode"));
            if (certificate == null) {
                throw new ApiError(400, "住院证不存在");
            }
            String wardType = call.require("wardType");
            checkExpectDate(call.require("expectDate"));
            JSONObject record = active(server, call);
            if (record != null && "02".equals(record.getString("status"))) {
                throw new ApiError(400, "住院预约已确认，不能修改");
            }
            if (record == null) {
                record = new JSONObject(true);
                record.put("recordId", server.table("hospitalizationReservations").size() + 1);
                record.put("hospitalCode", hospitalCode);
                record.put("patientCode", patientCode);
                server.table("hospitalizationReservations").add(record);
            }
            JSONObject patient = patient(server, call, patientCode);
            record.put("status", "01");
            record.put("hospitalProveCode", certificate.getString("hospitalProveCode"));
            record.put("proveDate", certificate.getString("proveDate"));
            record.put("deptCode", certificate.getString("deptCode"));
            record.put("deptName", certificate.getString("deptName"));
            record.put("doctorCode", certificate.getString("doctorCode"));
            record.put("doctorName", certificate.getString("doctorName"));
            record.put("personName", patient.getString("realname"));
            record.put("certificateTypeText", "01".equals(patient.getString("cardtype")) ? "身份证" : patient.getString("cardtype"));
            record.put("certificateNo", patient.getString("idcard"));
            for (JSONObject area : server.table("hospitalAreas").toJavaList(JSONObject.class)) {
                if (hospitalCode.equals(area.getString("code"))) {
                    record.put("hospitalName", area.getString("title"));
                }
            }
            record.put("wardType", wardType);
            record.put("wardTypeName", dictionaryTitle(server, "inpatientRoomType", wardType));
            record.put("expectDate", call.param("expectDate") + " 00:00:00");
            record.put("appointmentDate", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
            record.put("patientMobile", call.param("patientMobile"));
            record.put("relation", call.param("relation"));
            record.put("contacts", call.require("contacts"));
            record.put("contactsPhone", call.require("contactsPhone"));
            call.msg = "预约成功";
            return null;
        });
        server.route(BASE + "cancelHospitalizationReservation", call -> {
            call.require("hospitalCode");
            call.require("patientCode");
            call.require("hospitalProveCode");
            String reason = call.require("cancelReason");
            JSONObject record = active(server, call);
            if (record == null) {
                throw new ApiError(400, "未找到住院预约");
            }
            if ("02".equals(record.getString("status"))) {
                throw new ApiError(400, "住院预约已确认，不能取消");
            }
            record.put("status", "03");
            record.put("cancelReason", reason);
            return null;
        });
    }

    private static JSONObject certificate(HospitalServer server, String hospitalCode, String patientCode, String proveCode) {
        for (JSONObject row : server.table("hospitalizationCertificates").toJavaList(JSONObject.class)) {
            if (hospitalCode.equals(row.getString("hospitalCode")) && patientCode.equals(row.getString("patientCode"))
                    && (proveCode == null || proveCode.equals(row.getString("hospitalProveCode")))) {
                return row;
            }
        }
        return null;
    }

    /**
     * The patient's reservation on the call's certificate that is not cancelled.
     */
    private static JSONObject active(HospitalServer server, Call call) {
        for (JSONObject row : server.table("hospitalizationReservations").toJavaList(JSONObject.class)) {
            if (call.param("hospitalCode").equals(row.getString("hospitalCode")) && call.param("patientCode").equals(row.getString("patientCode"))
                    && call.param("hospitalProveCode").equals(row.getString("hospitalProveCode")) && !"03".equals(row.getString("status"))) {
                return row;
            }
        }
        return null;
    }

    private static JSONObject patient(HospitalServer server, Call call, String patientCode) throws ApiError {
        for (JSONObject row : server.table("contacts").toJavaList(JSONObject.class)) {
            if (row.getIntValue("uid") == call.user.getIntValue("id") && patientCode.equals(row.getString("patientcode"))) {
                return row;
            }
        }
        throw new ApiError(400, "就诊人不存在");
    }

    private static String dictionaryTitle(HospitalServer server, String dictionaryId, String idx) throws ApiError {
        for (JSONObject dictionary : server.table("dictionaries").toJavaList(JSONObject.class)) {
            if (dictionaryId.equals(dictionary.getString("dictionaryId"))) {
                for (JSONObject child : dictionary.getJSONArray("child").toJavaList(JSONObject.class)) {
                    if (idx.equals(child.getString("IDX"))) {
                        return child.getString("TITLE");
                    }
                }
            }
        }
        throw new ApiError(400, "房间类型不存在");
    }

    /**
     * The expected admission day must lie between today and 30 days ahead.
     */
    private static void checkExpectDate(String expectDate) throws ApiError {
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        try {
            Date expect = day.parse(expectDate);
            Date today = day.parse(day.format(new Date()));
            if (expect.before(today) || expect.getTime() - today.getTime() > 30L * 24 * 60 * 60 * 1000) {
                throw new ApiError(400, "预计入院日期须在30天内");
            }
        } catch (ParseException e) {
            throw new ApiError(400, "预计入院日期格式错误");
        }
    }
}
