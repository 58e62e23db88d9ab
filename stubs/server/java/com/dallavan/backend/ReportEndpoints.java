package com.dallavan.backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/**
 * Endpoints for reports: the lab (inspection) and imaging (check) reports of a patient,
 * filtered by hospital, patient, source (1 outpatient, 2 inpatient, empty = any), visit or report
 * id, newest first and paged when pageNo/pageSize are sent; answered as {list: [...]}.
 */
class ReportEndpoints {

    static void register(HospitalServer server) {
        server.route("auth/inspectionreport/getInspectionReport", call -> find(server, call, "inspectReports",
                "organizationId", "organizationId", "patientId", "inspectId", "inspectTime"));
        server.route("auth/checkreport/getCheckReport", call -> find(server, call, "checkReports",
                "hospitalCode", "hospitalCode", "patientCode", "requestId", "checkTime"));
    }

    private static JSONObject find(HospitalServer server, Call call, String table, String hospitalParam,
                                   String hospitalField, String patientField, String idField, String timeField) throws ApiError {
        String hospitalCode = call.require(hospitalParam);
        if (call.param(patientField) == null && call.param(idField) == null && call.param("outpatientOrHospitalizationId") == null) {
            throw new ApiError(400, "请选择就诊人");
        }
        JSONArray found = new JSONArray();
        for (JSONObject row : server.table(table).toJavaList(JSONObject.class)) {
            if (hospitalCode.equals(row.getString(hospitalField))
                    && matches(call.param(patientField), row.getString(patientField))
                    && matches(call.param(idField), row.getString(idField))
                    && matches(call.param("outpatientOrHospitalizationId"), row.getString("outpatientOrHospitalizationId"))
                    && matches(call.param("source"), row.getString("source"))) {
                found.add(row);
            }
        }
        found.sort((a, b) -> ((JSONObject) b).getString(timeField).compareTo(((JSONObject) a).getString(timeField)));
        JSONObject answer = new JSONObject(true);
        if (call.param("pageNo") != null && call.param("pageSize") != null) {
            int size = Integer.parseInt(call.param("pageSize"));
            int from = Math.min(found.size(), (Integer.parseInt(call.param("pageNo")) - 1) * size);
            answer.put("list", new JSONArray(found.subList(from, Math.min(found.size(), from + size))));
        } else {
            answer.put("list", found);
        }
        return answer;
    }

    /**
     * A filter that was not sent (or sent empty) matches every row.
     */
    private static boolean matches(String wanted, String value) {
        return wanted == null || wanted.isEmpty() || wanted.equals(value);
    }
}
