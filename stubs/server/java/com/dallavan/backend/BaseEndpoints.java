package com.dallavan.backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/**
 * Endpoints for the copywriting texts and the navigation settings.
 */
class BaseEndpoints {

    static void register(HospitalServer server) {
        server.route("auth/sysCopywriting/getSysCopywriting", call -> {
            String hospitalCode = call.require("hospitalCode");
            String code = call.require("code");
            for (JSONObject row : server.table("sysCopywritings").toJavaList(JSONObject.class)) {
                if (hospitalCode.equals(row.getString("hospitalCode")) && code.equals(row.getString("code"))) {
                    return ShellEndpoints.withSignature(call, row);
                }
            }
            return null;
        });
        server.route("navigation/queryNavigationSetting", call -> {
            String hospitalCode = call.require("hospitalCode");
            String moduleCode = call.require("moduleCode");
            String guideCode = call.param("guideCode");
            JSONArray list = new JSONArray();
            for (JSONObject row : server.table("navigationSettings").toJavaList(JSONObject.class)) {
                if (hospitalCode.equals(row.getString("hospitalCode"))
                        && moduleCode.equals(row.getString("moduleCode"))
                        && (guideCode == null || guideCode.equals(row.getString("guideCode")))) {
                    list.add(row);
                }
            }
            return list;
        });
    }
}
