package com.dallavan.backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/**
 * Endpoints for queues: the user's own queue entries of one kind, grouped by patient
 * ("myQueues"), and the whole-hospital queue by department, searched by department or queue name
 * and paged ("wholeQueues"), and the user's cloud clinic visits ("cloudWaiting": type 1 today's
 * waiting entries, type 2 the last visit seen).
 */
class QueueEndpoints {

    static void register(HospitalServer server) {
        server.route("auth/queues/listQueues", call -> {
            int type = Integer.parseInt(call.require("queryWaitingType"));
            JSONArray patients = new JSONArray();
            for (JSONObject row : server.table("myQueues").toJavaList(JSONObject.class)) {
                if (row.getIntValue("queryWaitingType") != type || !row.getString("userId").equals(call.user.getString("id"))) {
                    continue;
                }
                JSONObject patient = null;
                for (Object p : patients) {
                    if (((JSONObject) p).getString("patientName").equals(row.getString("patientName"))) {
                        patient = (JSONObject) p;
                    }
                }
                if (patient == null) {
                    patient = new JSONObject(true);
                    patient.put("patientName", row.getString("patientName"));
                    patient.put("familyQueue", new JSONArray());
                    patients.add(patient);
                }
                patient.getJSONArray("familyQueue").add(row);
            }
            return patients;
        });
        server.route("auth/appointment/cloudWaiting", call -> {
            JSONArray list = new JSONArray();
            for (JSONObject row : server.table("cloudWaiting").toJavaList(JSONObject.class)) {
                if (call.user.getString("id").equals(row.getString("userId")) && call.require("type").equals(row.getString("type"))) {
                    list.add(row);
                }
            }
            return list;
        });
        server.route("auth/queues/listWholeQueues", call -> {
            int pageNo = Integer.parseInt(call.require("pageNo"));
            int pageSize = Integer.parseInt(call.require("pageSize"));
            String query = call.param("query");
            JSONArray found = new JSONArray();
            for (JSONObject group : server.table("wholeQueues").toJavaList(JSONObject.class)) {
                if (query == null || query.isEmpty() || group.toJSONString().contains(query)) {
                    found.add(group);
                }
            }
            JSONArray page = new JSONArray();
            for (int i = (pageNo - 1) * pageSize; i < Math.min(found.size(), pageNo * pageSize); i++) {
                page.add(found.get(i));
            }
            return page;
        });
    }
}
