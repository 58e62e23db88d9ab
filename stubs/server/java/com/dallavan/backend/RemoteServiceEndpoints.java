package com.dallavan.backend;

import com.alibaba.fastjson.JSONObject;

/**
 * Endpoints of issue 18, remote service home: the count of unpaid fees of the user's patients by
 * hospital and outpatient type ("outpatientFees", payStatus 2 unpaid; patients from "contacts"),
 * and the count of the user's cloud waiting entries ("cloudWaiting", which may be absent).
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
