/*
 * Serves three routes that read in-memory tables through server.table and the user attached to the
 * call. The detail and chat-history routes both go through ownConsult, which gives error 500 when
 * the consultation is not the caller's. The detail route also writes the deadlines and any new
 * status back into the stored consultation, so repeated reads share one countdown. Remaining
 * seconds round up: 1500 ms left gives (1500 + 999) / 1000 = 2.
 */
package com.dallavan.backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Endpoints for chat room: the detail of one of the user's consultations
 * ("consultations"), whose waiting and running times count down from the first time it is read
 * (a consultation not accepted in time is cancelled, status 5; one whose time is up ends, status
 * 3), the user's IM account (named by the user's id), and the history of a consultation's chat
 * ("chatRecords", the chat named by the consultId): the newest page, or the page before a
 * message, newest first.
 */
class ChatEndpoints {

    static void register(HospitalServer server) {
        server.route("auth/consult/detail", call -> {
            JSONObject consult = ownConsult(server, call, call.require("consultId"));
            long now = System.currentTimeMillis();
            if (!consult.containsKey("acceptDeadline")) {
                consult.put("acceptDeadline", now + consult.getLongValue("acceptRemainingSeconds") * 1000);
                consult.put("endDeadline", now + consult.getLongValue("endRemainingSeconds") * 1000);
            }
            long acceptSeconds = Math.max(0, (consult.getLongValue("acceptDeadline") - now + 999) / 1000);
            long endSeconds = Math.max(0, (consult.getLongValue("endDeadline") - now + 999) / 1000);
            String status = consult.getString("onlineConsultAppointmentRecordStatus");
            if ("1".equals(status) && acceptSeconds == 0) {
                consult.put("onlineConsultAppointmentRecordStatus", "5");
            } else if ("2".equals(status) && endSeconds == 0) {
                consult.put("onlineConsultAppointmentRecordStatus", "3");
            }
            JSONObject doctor = new JSONObject(true);
            doctor.put("id", consult.getString("doctorId"));
            doctor.put("code", consult.getString("doctorCode"));
            doctor.put("name", consult.getString("doctorName"));
            JSONObject ask = new JSONObject(true);
            ask.put("departmentId", consult.getString("departmentId"));
            ask.put("busType", consult.getIntValue("busType"));
            ask.put("consultType", consult.getString("consultType"));
            ask.put("personName", consult.getString("personName"));
            JSONObject detail = new JSONObject(true);
            detail.put("consultId", consult.getString("consultId"));
            detail.put("onlineConsultAppointmentRecordStatus", consult.getString("onlineConsultAppointmentRecordStatus"));
            detail.put("acceptRemainingSeconds", "1".equals(consult.getString("onlineConsultAppointmentRecordStatus")) ? acceptSeconds : 0);
            detail.put("endRemainingSeconds", "2".equals(consult.getString("onlineConsultAppointmentRecordStatus")) ? endSeconds : 0);
            detail.put("createTime", consult.getString("createTime"));
            detail.put("doctor", doctor);
            detail.put("ask", ask);
            return detail;
        });
        server.route("auth/im/getIMUserInfo", call -> {
            JSONObject account = new JSONObject(true);
            account.put("username", call.user.getString("id"));
            account.put("password", call.user.getString("password"));
            return account;
        });
        server.route("auth/im/getChatRecords", call -> {
            String chatId = call.require("chatId");
            if (!call.user.getString("id").equals(call.require("userId"))) {
                throw new ApiError(500, "无权查看该聊天记录");
            }
            ownConsult(server, call, chatId);
            int pageSize = call.param("pageSize") == null ? 20 : Integer.parseInt(call.param("pageSize"));
            String msgId = call.param("msgId");
            long before = msgId == null || msgId.isEmpty() ? Long.MAX_VALUE : Long.MIN_VALUE;
            List<JSONObject> records = new ArrayList<>();
            for (JSONObject record : server.table("chatRecords").toJavaList(JSONObject.class)) {
                if (chatId.equals(record.getString("chatId"))) {
                    records.add(record);
                    if (record.getString("msgId").equals(msgId)) {
                        before = record.getLongValue("time");
                    }
                }
            }
            records.sort((a, b) -> Long.compare(b.getLongValue("time"), a.getLongValue("time")));
            JSONArray page = new JSONArray();
            for (JSONObject record : records) {
                if (record.getLongValue("time") < before && page.size() < pageSize) {
                    page.add(record);
                }
            }
            return page;
        });
    }

    private static JSONObject ownConsult(HospitalServer server, Call call, String consultId) throws ApiError {
        for (JSONObject consult : server.table("consultations").toJavaList(JSONObject.class)) {
            if (consultId.equals(consult.getString("consultId")) && call.user.getString("id").equals(consult.getString("userId"))) {
                return consult;
            }
        }
        throw new ApiError(500, "问诊记录不存在");
    }
}
