package com.dallavan.backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/**
 * Endpoints of issue 4, check appointment: the settings list, the system parameters asked for by
 * key (of the given hospital, or of every hospital when none is given).
 */
class CheckAppointEndpoints {

    static void register(HospitalServer server) {
        server.route("sysParameter/getSysParameterList", call -> {
            String hospitalCode = call.param("hospitalCode");
            JSONArray keys = call.params.getJSONArray("parameterKeyList");
            if (keys == null || keys.isEmpty()) {
                throw new ApiError(400, "parameterKeyList不能为空");
            }
            JSONArray list = new JSONArray();
            for (JSONObject row : server.table("sysParameters").toJavaList(JSONObject.class)) {
                if (keys.contains(row.getString("parameterKey"))
                        && (hospitalCode == null || hospitalCode.isEmpty() || hospitalCode.equals(row.getString("hospitalCode")))) {
                    list.add(row);
                }
            }
            return list;
        });
    }
}
