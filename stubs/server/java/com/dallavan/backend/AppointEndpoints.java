package com.dallavan.backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

/**
 * Endpoints for registration: departments, the booking cycle, doctors with their sessions
 * and numbers, booking, the user's appointments, cancel, pre-diagnosis text, doctor favourites,
 * evaluations and the registration slip.
 * <p>
 * The cycle is the seven days from tomorrow. A doctor's "schedule" rows name a day of the cycle
 * (1 = tomorrow), a timeFlag (1 morning, 2 afternoon, 3 night), the count of numbers (half-hour
 * slots from the session's start) and a sourceState ("3" for a stopped session). Runtime state
 * lives in data beside the seeded tables: "appointments" (every booking, its number's workId,
 * order and pay state, unpaid until the pay step marks it), "doctorCollects" (favourites per
 * user) and the "evaluations" table. A booking holds its number until it is cancelled. The
 * "passCards" table holds the triage survey state per patient (userId), written by the survey.
 */
class AppointEndpoints {

    static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyyMMdd");
    private static final String[] WEEK = {"周一", "周二", "周三", "周四", "周五", "周六", "周日"};
    private static final LocalTime[] SESSION_START = {LocalTime.of(8, 0), LocalTime.of(14, 0), LocalTime.of(18, 30)};
    /**
     * Seconds an unpaid booking may be paid in when registration is paid online (OA_pay_type 1).
     */
    static final long PAY_SECONDS = 15 * 60;

    static void register(HospitalServer server) {
        server.data.putIfAbsent("appointments", new JSONArray());
        server.data.put("doctorCollects", new JSONArray());

        server.route("auth/appointment/listDepartment", call -> {
            String hospitalCode = call.require("hospitalCode");
            int outpatientType = outpatientType(call);
            JSONArray groups = new JSONArray();
            for (JSONObject dept : server.table("departments").toJavaList(JSONObject.class)) {
                if (!hospitalCode.equals(dept.getString("hospitalCode")) || dept.getIntValue("outpatientType") != outpatientType) {
                    continue;
                }
                JSONObject group = null;
                for (int i = 0; i < groups.size(); i++) {
                    if (dept.getString("parentDepartmentName").equals(groups.getJSONObject(i).getString("parentDepartmentName"))) {
                        group = groups.getJSONObject(i);
                    }
                }
                if (group == null) {
                    group = new JSONObject(true);
                    group.put("parentDepartmentName", dept.getString("parentDepartmentName"));
                    group.put("departmentList", new JSONArray());
                    groups.add(group);
                }
                JSONObject item = new JSONObject(true);
                item.put("departmentId", dept.getString("departmentId"));
                item.put("departmentName", dept.getString("departmentName"));
                group.getJSONArray("departmentList").add(item);
            }
            return groups;
        });

        server.route("auth/appointment/listScheduleCycle", call -> {
            call.require("hospitalCode");
            JSONArray dates = new JSONArray();
            for (int day = 1; day <= 7; day++) {
                LocalDate date = LocalDate.now().plusDays(day);
                JSONObject vo = new JSONObject(true);
                vo.put("date", date.atStartOfDay().format(DATE_TIME));
                vo.put("weekOfDay", WEEK[date.getDayOfWeek().getValue() - 1]);
                dates.add(vo);
            }
            return dates;
        });

        server.route("auth/appointment/listDoctor", call -> {
            String hospitalCode = call.require("hospitalCode");
            String departmentCode = call.param("departmentCode");
            String doctorCode = call.param("doctorCode");
            int outpatientType = outpatientType(call);
            JSONArray list = new JSONArray();
            for (JSONObject doctor : server.table("doctors").toJavaList(JSONObject.class)) {
                if (hospitalCode.equals(doctor.getString("hospitalCode")) && doctor.getIntValue("outpatientType") == outpatientType
                        && (isEmpty(departmentCode) || departmentCode.equals(doctor.getString("departmentCode")))
                        && (isEmpty(doctorCode) || doctorCode.equals(doctor.getString("doctorCode")))) {
                    list.add(doctorVo(server, call, doctor));
                }
            }
            return list;
        });

        server.route("auth/appointment/listNumber", call -> {
            JSONObject doctor = doctor(server, call.require("doctorCode"));
            JSONObject session = session(server, doctor, call.require("scheduleDate").substring(0, 10), Integer.parseInt(call.require("timeFlag")));
            if (session == null || "3".equals(session.getString("sourceState"))) {
                throw new ApiError(400, "该时段无排班");
            }
            return numbers(server, doctor, session);
        });

        server.route("auth/appointment/getPassCardValid", call -> {
            String userId = call.require("userId");
            JSONObject answer = new JSONObject();
            answer.put("validStatus", 0);
            for (JSONObject row : server.table("passCards").toJavaList(JSONObject.class)) {
                if (userId.equals(row.getString("userId"))) {
                    answer.put("validStatus", row.getIntValue("validStatus"));
                }
            }
            return answer;
        });

        server.route("auth/appointment/confirmAppointment", call -> confirm(server, call));

        server.route("auth/appointment/queryDeptAndDoctor", call -> {
            String hospitalCode = call.require("hospitalCode");
            String query = call.require("query");
            int outpatientType = outpatientType(call);
            JSONArray list = new JSONArray();
            for (JSONObject dept : server.table("departments").toJavaList(JSONObject.class)) {
                if (hospitalCode.equals(dept.getString("hospitalCode")) && dept.getIntValue("outpatientType") == outpatientType
                        && dept.getString("departmentName").contains(query)) {
                    JSONObject hit = new JSONObject(true);
                    hit.put("departmentCode", dept.getString("departmentId"));
                    hit.put("departmentName", dept.getString("departmentName"));
                    list.add(hit);
                }
            }
            for (JSONObject doctor : server.table("doctors").toJavaList(JSONObject.class)) {
                if (hospitalCode.equals(doctor.getString("hospitalCode")) && doctor.getIntValue("outpatientType") == outpatientType
                        && (doctor.getString("doctorName").contains(query) || doctor.getString("departmentName").contains(query))) {
                    JSONObject hit = new JSONObject(true);
                    hit.put("doctorCode", doctor.getString("doctorCode"));
                    hit.put("doctorName", doctor.getString("doctorName"));
                    hit.put("departmentCode", doctor.getString("departmentCode"));
                    hit.put("departmentName", doctor.getString("departmentName"));
                    list.add(hit);
                }
            }
            return list;
        });

        server.route("auth/appointment/listAppointmentWait", call -> {
            String hospitalCode = call.require("hospitalCode");
            boolean pendingOnly = "1".equals(call.require("visitStatus"));
            int outpatientType = outpatientType(call);
            int pageNo = Integer.parseInt(call.require("pageNo"));
            int pageSize = Integer.parseInt(call.require("pageSize"));
            List<JSONObject> mine = new ArrayList<>();
            JSONArray all = server.data.getJSONArray("appointments");
            for (int i = all.size() - 1; i >= 0; i--) {
                JSONObject row = all.getJSONObject(i);
                if (row.getIntValue("uid") == call.user.getIntValue("id") && hospitalCode.equals(row.getString("hospitalCode"))
                        && row.getIntValue("outpatientType") == outpatientType && (!pendingOnly || row.getIntValue("orderStatus") == 1)) {
                    mine.add(recordVo(row));
                }
            }
            int from = Math.min((pageNo - 1) * pageSize, mine.size());
            return new JSONArray(new ArrayList<>(mine.subList(from, Math.min(from + pageSize, mine.size()))));
        });

        server.route("auth/appointment/getAppointmentDetail", call -> recordVo(appointment(server, call)));

        server.route("auth/appointment/appointmentPayCancel", call -> {
            JSONObject row = appointment(server, call);
            call.require("refundReason");
            if (row.getIntValue("orderStatus") != 1) {
                throw new ApiError(400, "该预约不可取消");
            }
            row.put("orderStatus", 2);
            row.put("refundReason", call.param("refundReason"));
            return null;
        });

        server.route("auth/appointment/getPreDiagnosisText", call -> {
            JSONObject row = appointment(server, call);
            return row.getString("preDiagnosisText");
        });

        server.route("auth/appointment/submitPreDiagnosis", call -> {
            JSONObject row = appointment(server, call);
            String text = call.require("preDiagnosisText");
            if (row.getIntValue("orderStatus") != 1) {
                throw new ApiError(400, "该预约已不能修改病情描述");
            }
            row.put("preDiagnosisText", text);
            return null;
        });

        server.route("auth/takeNumber/getRegistrationForm", call -> {
            JSONObject row = appointment(server, call);
            if (row.getIntValue("orderStatus") == 2) {
                throw new ApiError(400, "该预约已取消");
            }
            JSONObject slip = recordVo(row);
            JSONObject archive = archive(server, row.getString("patientCode"));
            String idcard = archive == null ? null : archive.getString("idcard");
            if (idcard != null && idcard.length() == 18) {
                slip.put("sex", (idcard.charAt(16) - '0') % 2 == 1 ? "1" : "2");
                slip.put("patientAge", LocalDate.parse(idcard.substring(6, 14), DAY).until(LocalDate.now()).getYears());
            }
            return slip;
        });

        server.route("auth/doctorCollect/addDoctorCollect", call -> {
            String doctorCode = call.require("doctorCode");
            JSONArray collects = server.data.getJSONArray("doctorCollects");
            if (collectOf(server, call.user, doctorCode) != null) {
                throw new ApiError(400, "已收藏该医生");
            }
            JSONObject doctor = doctor(server, doctorCode);
            JSONObject row = new JSONObject(true);
            row.put("collectId", collects.size() + 1);
            row.put("userId", call.user.getIntValue("id"));
            row.put("hospitalCode", call.require("hospitalCode"));
            row.put("doctorCode", doctorCode);
            row.put("doctorId", doctorCode);
            row.put("doctorName", call.param("doctorName"));
            row.put("doctorLevel", call.param("doctorLevel"));
            row.put("departmentCode", call.param("departmentCode"));
            row.put("departmentId", call.param("departmentCode"));
            row.put("departmentName", call.param("departmentName"));
            row.put("collectSources", call.param("collectSources"));
            row.put("outpatientFlag", doctor.getIntValue("outpatientType") == 1 ? 1 : 0);
            row.put("onlineInquiryFlag", doctor.getIntValue("outpatientType") == 2 ? 1 : 0);
            row.put("collectStatus", 1);
            row.put("gmtCreate", LocalDateTime.now().format(DATE_TIME));
            collects.add(row);
            JSONObject answer = new JSONObject();
            answer.put("collectId", row.getIntValue("collectId"));
            return answer;
        });

        server.route("auth/doctorCollect/cancelDoctorCollect", call -> {
            int collectId = Integer.parseInt(call.require("collectId"));
            for (JSONObject row : server.data.getJSONArray("doctorCollects").toJavaList(JSONObject.class)) {
                if (row.getIntValue("collectId") == collectId && row.getIntValue("userId") == call.user.getIntValue("id")
                        && row.getIntValue("collectStatus") == 1) {
                    row.put("collectStatus", 0);
                    return null;
                }
            }
            throw new ApiError(400, "收藏不存在");
        });

        server.route("auth/doctorCollect/queryDoctorCollectList", call -> {
            JSONArray list = new JSONArray();
            for (JSONObject row : server.data.getJSONArray("doctorCollects").toJavaList(JSONObject.class)) {
                if (row.getIntValue("userId") == call.user.getIntValue("id") && row.getIntValue("collectStatus") == 1) {
                    list.add(row);
                }
            }
            return list;
        });

        server.route("auth/evaluation/getEvaluationTemplate", call -> {
            JSONObject template = template(server, Integer.parseInt(call.require("templateId")));
            if (template == null) {
                throw new ApiError(400, "评价模板不存在");
            }
            return template;
        });

        server.route("auth/evaluation/addEvaluationDetails", call -> {
            int templateId = Integer.parseInt(call.require("templateId"));
            String correlationId = call.require("correlationId");
            JSONObject template = template(server, templateId);
            if (template == null) {
                throw new ApiError(400, "评价模板不存在");
            }
            if (evaluation(server, templateId, correlationId) != null) {
                throw new ApiError(400, "该订单已评价");
            }
            JSONObject row = new JSONObject(true);
            row.put("templateId", templateId);
            row.put("correlationId", correlationId);
            row.put("doctorCode", call.require("doctorCode"));
            row.put("doctorName", call.param("doctorName"));
            row.put("patientName", call.user.getString("realname"));
            row.put("evaluateTime", LocalDateTime.now().format(DATE_TIME));
            row.put("content", call.param("content"));
            row.put("scoreList", pick(template.getJSONArray("scoreList"), JSONArray.parseArray(call.require("scoreList"))));
            row.put("labelList", pick(template.getJSONArray("labelList"), JSONArray.parseArray(call.require("labelList"))));
            JSONArray scores = row.getJSONArray("scoreList");
            double sum = 0;
            for (int i = 0; i < scores.size(); i++) {
                sum += scores.getJSONObject(i).getDoubleValue("score");
            }
            row.put("score", scores.isEmpty() ? 0 : sum / scores.size());
            server.table("evaluations").add(row);
            for (JSONObject consult : server.table("consultations").toJavaList(JSONObject.class)) {
                // an ended consultation (3, 待评价) is evaluated (4)
                if (correlationId.equals(consult.getString("consultId"))
                        && "3".equals(consult.getString("onlineConsultAppointmentRecordStatus"))) {
                    consult.put("onlineConsultAppointmentRecordStatus", "4");
                }
            }
            return null;
        });

        server.route("auth/evaluation/queryPatientEvaluateDetails", call -> {
            JSONObject row = evaluation(server, Integer.parseInt(call.require("templateId")), call.require("correlationId"));
            if (row == null) {
                throw new ApiError(400, "评价不存在");
            }
            return row;
        });

        server.route("auth/evaluation/queryPatientEvaluateLabelList", call -> {
            JSONArray counts = new JSONArray();
            for (JSONObject row : evaluationsOf(server, call)) {
                for (JSONObject label : row.getJSONArray("labelList").toJavaList(JSONObject.class)) {
                    JSONObject count = null;
                    for (int i = 0; i < counts.size(); i++) {
                        if (counts.getJSONObject(i).getLongValue("id") == label.getLongValue("id")) {
                            count = counts.getJSONObject(i);
                        }
                    }
                    if (count == null) {
                        count = new JSONObject(true);
                        count.put("id", label.getLongValue("id"));
                        count.put("title", label.getString("title"));
                        count.put("count", 0);
                        counts.add(count);
                    }
                    count.put("count", count.getIntValue("count") + 1);
                }
            }
            return counts;
        });

        server.route("auth/evaluation/queryPatientEvaluateDetailsList", call -> {
            List<JSONObject> rows = evaluationsOf(server, call);
            int pageNo = Integer.parseInt(call.require("pageNo"));
            int pageSize = Integer.parseInt(call.require("pageSize"));
            int from = Math.min((pageNo - 1) * pageSize, rows.size());
            return new JSONArray(new ArrayList<>(rows.subList(from, Math.min(from + pageSize, rows.size()))));
        });
    }

    /**
     * The booking's appointment (by hisOrderNumber) of the calling user; an error when none.
     */
    static JSONObject appointment(HospitalServer server, Call call) throws ApiError {
        String hisOrderNumber = call.require("hisOrderNumber");
        for (JSONObject row : server.data.getJSONArray("appointments").toJavaList(JSONObject.class)) {
            if (hisOrderNumber.equals(row.getString("hisOrderNumber")) && row.getIntValue("uid") == call.user.getIntValue("id")) {
                return row;
            }
        }
        throw new ApiError(400, "预约记录不存在");
    }

    private static Object confirm(HospitalServer server, Call call) throws ApiError {
        String hospitalCode = call.require("hospitalCode");
        JSONObject doctor = doctor(server, call.require("doctorCode"));
        String workId = call.require("workId");
        String patientCode = call.require("patientCode");
        call.require("patientName");
        JSONObject number = null;
        JSONObject session = null;
        for (JSONObject s : sessions(server, doctor)) {
            for (JSONObject n : numbers(server, doctor, s).toJavaList(JSONObject.class)) {
                if (workId.equals(n.getString("workId"))) {
                    number = n;
                    session = s;
                }
            }
        }
        if (number == null) {
            throw new ApiError(400, "号源不存在");
        }
        if (number.getIntValue("leftNumber") == 0) {
            throw new ApiError(400, "该号源已被预约，请选择其他号源");
        }
        for (JSONObject row : server.data.getJSONArray("appointments").toJavaList(JSONObject.class)) {
            if (patientCode.equals(row.getString("patientCode")) && row.getIntValue("orderStatus") == 1
                    && doctor.getString("doctorCode").equals(row.getString("doctorCode"))
                    && session.getString("scheduleDate").equals(row.getString("scheduleDate"))) {
                throw new ApiError(400, "该就诊人当日已预约该医生");
            }
        }
        JSONObject archive = archive(server, patientCode);
        JSONArray appointments = server.data.getJSONArray("appointments");
        JSONObject row = new JSONObject(true);
        row.put("uid", call.user.getIntValue("id"));
        row.put("hisOrderNumber", "GH" + LocalDate.now().format(DAY) + String.format("%04d", appointments.size() + 1));
        row.put("hospitalCode", hospitalCode);
        row.put("hospitalName", areaTitle(server, hospitalCode));
        row.put("departmentCode", doctor.getString("departmentCode"));
        row.put("departmentName", doctor.getString("departmentName"));
        row.put("departmentLocation", doctor.getString("visitAddress"));
        row.put("doctorCode", doctor.getString("doctorCode"));
        row.put("doctorName", doctor.getString("doctorName"));
        row.put("doctorLevel", doctor.getString("doctorLevel"));
        row.put("outpatientType", doctor.getIntValue("outpatientType"));
        row.put("scheduleDate", session.getString("scheduleDate"));
        row.put("timeFlag", session.getIntValue("timeFlag"));
        row.put("beginTime", number.getString("beginTime"));
        row.put("endTime", number.getString("endTime"));
        row.put("serialNumber", number.getString("serialNumber"));
        row.put("workId", workId);
        row.put("regFee", String.format("%.2f", doctor.getDoubleValue("regFee")));
        row.put("patientCode", patientCode);
        row.put("patientName", call.param("patientName"));
        row.put("patientMedicalCardNumber", archive == null ? null : archive.getJSONArray("cards").getJSONObject(0).getString("patientMedicalCardNumber"));
        row.put("orderStatus", 1);
        row.put("payStatus", 2);
        row.put("onlinePay", "1".equals(parameter(server, "OA_pay_type")));
        row.put("commitTime", LocalDateTime.now().format(DATE_TIME));
        appointments.add(row);
        JSONObject answer = new JSONObject(true);
        answer.put("hisOrderNumber", row.getString("hisOrderNumber"));
        answer.put("hospitalCode", hospitalCode);
        answer.put("hospitalName", row.getString("hospitalName"));
        answer.put("workId", workId);
        answer.put("serialNumber", row.getString("serialNumber"));
        answer.put("clinicLocation", row.getString("departmentLocation"));
        answer.put("regFee", row.getString("regFee"));
        answer.put("patientCode", patientCode);
        answer.put("scheduleDate", row.getString("scheduleDate"));
        return answer;
    }

    /**
     * The appointment as the app reads it, with the seconds left to pay an unpaid online booking
     * (0 once they are over, or when registration is paid at the hospital).
     */
    private static JSONObject recordVo(JSONObject row) {
        JSONObject vo = new JSONObject(true);
        vo.putAll(row);
        long left = 0;
        if (row.getIntValue("payStatus") == 2 && row.getBooleanValue("onlinePay")) {
            long since = java.time.Duration.between(LocalDateTime.parse(row.getString("commitTime"), DATE_TIME), LocalDateTime.now()).getSeconds();
            left = Math.max(0, PAY_SECONDS - since);
        }
        vo.put("remainingPaymentTime", left);
        return vo;
    }

    private static JSONObject doctorVo(HospitalServer server, Call call, JSONObject doctor) {
        JSONObject vo = new JSONObject(true);
        for (String key : new String[]{"doctorCode", "doctorName", "doctorLevel", "departmentCode", "departmentName", "doctorType",
                "regFee", "visitAddress", "doctorGoodAt", "doctorResume", "visitingVolume", "score"}) {
            vo.put(key, doctor.get(key));
        }
        JSONObject collect = collectOf(server, call.user, doctor.getString("doctorCode"));
        vo.put("doctorCollectId", collect == null ? 0 : collect.getIntValue("collectId"));
        JSONArray schedules = new JSONArray();
        for (JSONObject session : sessions(server, doctor)) {
            JSONArray numbers = numbers(server, doctor, session);
            int left = 0;
            for (int i = 0; i < numbers.size(); i++) {
                left += numbers.getJSONObject(i).getIntValue("leftNumber");
            }
            session.put("leftNumber", left);
            if (!"3".equals(session.getString("sourceState"))) {
                session.put("sourceState", left > 0 ? "1" : "2");
            }
            schedules.add(session);
        }
        vo.put("listSchedule", schedules);
        return vo;
    }

    /**
     * The doctor's sessions in the cycle.
     */
    private static List<JSONObject> sessions(HospitalServer server, JSONObject doctor) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject row : doctor.getJSONArray("schedule").toJavaList(JSONObject.class)) {
            LocalDate date = LocalDate.now().plusDays(row.getIntValue("day"));
            JSONObject session = new JSONObject(true);
            session.put("scheduleDate", date.atStartOfDay().format(DATE_TIME));
            session.put("timeFlag", row.getIntValue("timeFlag"));
            session.put("totalNumber", row.getIntValue("numbers"));
            session.put("visitAddress", doctor.getString("visitAddress"));
            session.put("regFee", doctor.getDoubleValue("regFee"));
            session.put("workId", doctor.getString("doctorCode") + "-" + date.format(DAY) + "-" + row.getIntValue("timeFlag"));
            session.put("sourceState", row.getString("sourceState") == null ? "1" : row.getString("sourceState"));
            list.add(session);
        }
        return list;
    }

    private static JSONObject session(HospitalServer server, JSONObject doctor, String date, int timeFlag) {
        for (JSONObject session : sessions(server, doctor)) {
            if (session.getString("scheduleDate").startsWith(date) && session.getIntValue("timeFlag") == timeFlag) {
                return session;
            }
        }
        return null;
    }

    /**
     * The half-hour numbers of a session; a number booked and not cancelled has none left.
     */
    private static JSONArray numbers(HospitalServer server, JSONObject doctor, JSONObject session) {
        JSONArray list = new JSONArray();
        LocalDateTime start = LocalDate.parse(session.getString("scheduleDate").substring(0, 10))
                .atTime(SESSION_START[session.getIntValue("timeFlag") - 1]);
        for (int i = 0; i < session.getIntValue("totalNumber"); i++) {
            String workId = session.getString("workId") + "-" + (i + 1);
            JSONObject number = new JSONObject(true);
            number.put("serialNumber", String.valueOf(i + 1));
            number.put("totalNumber", 1);
            number.put("leftNumber", taken(server, workId) ? 0 : 1);
            number.put("regFee", doctor.getDoubleValue("regFee"));
            number.put("beginTime", start.plusMinutes(30L * i).format(DATE_TIME));
            number.put("endTime", start.plusMinutes(30L * (i + 1)).format(DATE_TIME));
            number.put("workId", workId);
            number.put("timeFlag", session.getIntValue("timeFlag"));
            list.add(number);
        }
        return list;
    }

    private static boolean taken(HospitalServer server, String workId) {
        for (JSONObject row : server.data.getJSONArray("appointments").toJavaList(JSONObject.class)) {
            if (workId.equals(row.getString("workId")) && row.getIntValue("orderStatus") != 2) {
                return true;
            }
        }
        return false;
    }

    private static JSONObject doctor(HospitalServer server, String doctorCode) throws ApiError {
        for (JSONObject doctor : server.table("doctors").toJavaList(JSONObject.class)) {
            if (doctorCode.equals(doctor.getString("doctorCode"))) {
                return doctor;
            }
        }
        throw new ApiError(400, "医生不存在");
    }

    private static JSONObject collectOf(HospitalServer server, JSONObject user, String doctorCode) {
        for (JSONObject row : server.data.getJSONArray("doctorCollects").toJavaList(JSONObject.class)) {
            if (row.getIntValue("userId") == user.getIntValue("id") && doctorCode.equals(row.getString("doctorCode"))
                    && row.getIntValue("collectStatus") == 1) {
                return row;
            }
        }
        return null;
    }

    /**
     * The hospital's archive of the patient (family's "hisArchives": ID card and issued cards).
     */
    private static JSONObject archive(HospitalServer server, String patientCode) {
        for (JSONObject row : server.table("hisArchives").toJavaList(JSONObject.class)) {
            if (patientCode.equals(row.getString("patientCode"))) {
                return row;
            }
        }
        return null;
    }

    private static String areaTitle(HospitalServer server, String hospitalCode) {
        for (JSONObject row : server.table("hospitalAreas").toJavaList(JSONObject.class)) {
            if (hospitalCode.equals(row.getString("code"))) {
                return row.getString("title");
            }
        }
        return null;
    }

    private static String parameter(HospitalServer server, String key) {
        for (JSONObject row : server.table("sysParameters").toJavaList(JSONObject.class)) {
            if (key.equals(row.getString("parameterKey"))) {
                return row.getString("parameterValue");
            }
        }
        return null;
    }

    private static JSONObject template(HospitalServer server, int templateId) {
        for (JSONObject row : server.table("evaluationTemplates").toJavaList(JSONObject.class)) {
            if (row.getIntValue("templateId") == templateId) {
                return row;
            }
        }
        return null;
    }

    private static JSONObject evaluation(HospitalServer server, int templateId, String correlationId) {
        for (JSONObject row : server.table("evaluations").toJavaList(JSONObject.class)) {
            if (row.getIntValue("templateId") == templateId && correlationId.equals(row.getString("correlationId"))) {
                return row;
            }
        }
        return null;
    }

    /**
     * A doctor's evaluations of the templates in templateIdArr ("2" or "1,2"), newest first.
     */
    private static List<JSONObject> evaluationsOf(HospitalServer server, Call call) throws ApiError {
        List<String> templates = java.util.Arrays.asList(call.require("templateIdArr").split(","));
        String doctorCode = call.require("doctorCode");
        List<JSONObject> rows = new ArrayList<>();
        JSONArray all = server.table("evaluations");
        for (int i = all.size() - 1; i >= 0; i--) {
            JSONObject row = all.getJSONObject(i);
            if (doctorCode.equals(row.getString("doctorCode")) && templates.contains(row.getString("templateId"))) {
                rows.add(row);
            }
        }
        return rows;
    }

    /**
     * The template's items chosen by id, each with the score given (score items) or alone (labels).
     */
    private static JSONArray pick(JSONArray items, JSONArray chosen) throws ApiError {
        JSONArray list = new JSONArray();
        for (int i = 0; i < chosen.size(); i++) {
            JSONObject given = chosen.getJSONObject(i);
            JSONObject item = null;
            for (int j = 0; items != null && j < items.size(); j++) {
                if (items.getJSONObject(j).getLongValue("id") == given.getLongValue("id")) {
                    item = new JSONObject(true);
                    item.putAll(items.getJSONObject(j));
                }
            }
            if (item == null) {
                throw new ApiError(400, "评价项不存在");
            }
            if (given.containsKey("score")) {
                if (given.getDoubleValue("score") < 2 || given.getDoubleValue("score") > 10) {
                    throw new ApiError(400, "请对" + item.getString("title") + "打分");
                }
                item.put("score", given.getDoubleValue("score"));
            }
            list.add(item);
        }
        return list;
    }

    private static int outpatientType(Call call) throws ApiError {
        return Integer.parseInt(call.require("outpatientType"));
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }
}
