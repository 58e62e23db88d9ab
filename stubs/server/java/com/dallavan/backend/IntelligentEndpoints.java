package com.dallavan.backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/**
 * Endpoint for smart triage: the hospital's departments matched to the standard
 * department code that the triage page picked ("standardDepartments" maps codes to departments).
 */
class IntelligentEndpoints {

    static void register(HospitalServer server) {
        server.route("auth/appointment/matchedDepartment", call -> {
            String code = call.require("standardDepartmentCode");
            JSONArray list = new JSONArray();
            for (JSONObject match : server.table("standardDepartments").toJavaList(JSONObject.class)) {
                if (!code.equals(match.getString("standardDepartmentCode"))) {
                    continue;
                }
                JSONObject dept = new JSONObject(true);
                dept.put("departmentCode", match.getString("departmentCode"));
                dept.put("hospitalCode", match.getString("hospitalCode"));
                for (JSONObject row : server.table("departments").toJavaList(JSONObject.class)) {
                    if (match.getString("hospitalCode").equals(row.getString("hospitalCode"))
                            && match.getString("departmentCode").equals(row.getString("departmentId"))) {
                        dept.put("departmentName", row.getString("departmentName"));
                    }
                }
                for (JSONObject area : server.table("hospitalAreas").toJavaList(JSONObject.class)) {
                    if (match.getString("hospitalCode").equals(area.getString("code"))) {
                        dept.put("hospitalName", area.getString("title"));
                    }
                }
                list.add(dept);
            }
            return list;
        });
    }
}
