package com.dallavan.backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/**
 * Endpoints for remote service home: the count of unpaid fees of the user's patients by
 * hospital and outpatient type ("outpatientFees", payStatus 2 unpaid; patients from "contacts"),
 * the count of the user's cloud waiting entries ("cloudWaiting", which may be absent), and the
 * user's consultations ("consultations"), all or of one status.
 */
class RemoteServiceEndpoints {

    static void register(HospitalServer server) {
        server.route("auth/countPayment", call -> {
            String hospitalCode = call.require("hospitalCode");
            int outpatientType = Integer.parseInt(call.require("outpatientType"));
            int count = 0;
            for (JSONObject fee : server.table("outpatientFees").toJavaList(JSONObject.class)) {
                if (hospitalCode.equals(fee.getString("hospitalCode")) && fee.getIntValue("outpatientType") == outpatientType
                        && fee.getIntValue("payStatus") == 2 && ownPatient(server, call, fee.getString("patientCode"))) {
                    count++;
                }
            }
            JSONObject result = new JSONObject(true);
            result.put("count", count);
            return result;
        });
        server.route("auth/consult/list", call -> {
            String userId = call.require("userId");
            String status = call.param("onlineConsultAppointmentRecordStatus");
            JSONArray list = new JSONArray();
            for (JSONObject row : server.table("consultations").toJavaList(JSONObject.class)) {
                if (userId.equals(row.getString("userId"))
                        && (status == null || status.isEmpty() || status.equals(row.getString("onlineConsultAppointmentRecordStatus")))) {
                    list.add(row);
                }
            }
            JSONObject result = new JSONObject(true);
            result.put("pageNo", 1);
            result.put("pageSize", list.size());
            result.put("total", list.size());
            result.put("pages", 1);
            result.put("hasNextPage", false);
            result.put("list", list);
            return result;
        });
        server.route("auth/appointment/getCloudWaitingCount", call -> {
            int count = 0;
            if (server.table("cloudWaiting") != null) {
                for (JSONObject row : server.table("cloudWaiting").toJavaList(JSONObject.class)) {
                    if (call.user.getString("id").equals(row.getString("userId"))) {
                        count++;
                    }
                }
            }
            JSONObject result = new JSONObject(true);
            result.put("count", count);
            return result;
        });
    }

    private static boolean ownPatient(HospitalServer server, Call call, String patientCode) {
        for (JSONObject contact : server.table("contacts").toJavaList(JSONObject.class)) {
            if (call.user.getString("id").equals(contact.getString("uid")) && patientCode.equals(contact.getString("patientcode"))) {
                return true;
            }
        }
        return false;
    }
}
