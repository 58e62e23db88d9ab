package com.dallavan.backend;

import com.alibaba.fastjson.JSONObject;

/**
 * Endpoints of issue 4, health card: the electronic health card of a person, found by
 * certificate; verifyState "0" when the person has none.
 */
class HealthCardEndpoints {

    static void register(HospitalServer server) {
        server.route("auth/electronicHealthCard/getElectronicHealthCard", call -> {
            String idType = call.require("idType");
            String idNo = call.require("idNo");
            for (JSONObject row : server.table("electronicHealthCards").toJavaList(JSONObject.class)) {
                if (idType.equals(row.getString("idType")) && idNo.equals(row.getString("idNo"))) {
                    return row;
                }
            }
            JSONObject none = new JSONObject(true);
            none.put("verifyState", "0");
            none.put("idType", idType);
            none.put("idNo", idNo);
            return none;
        });
    }
}
