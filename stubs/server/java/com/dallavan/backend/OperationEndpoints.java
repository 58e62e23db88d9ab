package com.dallavan.backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/**
 * Endpoints for operation search: the operations of the given patients, or one by id.
 */
class OperationEndpoints {

    static void register(HospitalServer server) {
        server.route("auth/operation/listQuery", call -> {
            String hospitalCode = call.require("hospitalCode");
            String queryType = call.require("queryType");
            JSONArray list = new JSONArray();
            for (JSONObject row : server.table("operations").toJavaList(JSONObject.class)) {
                if (!hospitalCode.equals(row.getString("hospitalCode"))) {
                    continue;
                }
                if ("4".equals(queryType)) {
                    if (row.getString("operationId").equals(call.require("operationId"))) {
                        list.add(row);
                    }
                } else if (isOfPatients(row, call.params.getJSONArray("patientIdentityCardList"))) {
                    list.add(row);
                }
            }
            return list;
        });
    }

    private static boolean isOfPatients(JSONObject row, JSONArray cards) throws ApiError {
        if (cards == null || cards.isEmpty()) {
            throw new ApiError(400, "patientIdentityCardList不能为空");
        }
        for (JSONObject card : cards.toJavaList(JSONObject.class)) {
            if (row.getString("patientIdentityCardType").equals(card.getString("patientIdentityCardType"))
                    && row.getString("patientIdentityCardNumber").equals(card.getString("patientIdentityCardNumber"))) {
                return true;
            }
        }
        return false;
    }
}
