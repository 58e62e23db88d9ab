package com.dallavan.backend;

import com.alibaba.fastjson.JSONObject;

/**
 * Endpoints of issue 4, discharge: the discharge settlement of a patient's hospital stay.
 */
class HospitalizationEndpoints {

    static void register(HospitalServer server) {
        server.route("auth/hospitalization/getDischargeSettlementInfo", call -> {
            String hospitalCode = call.require("hospitalCode");
            String cardType = call.require("patientIdentityCardType");
            String cardNumber = call.require("patientIdentityCardNumber");
            for (JSONObject row : server.table("dischargeSettlements").toJavaList(JSONObject.class)) {
                if (hospitalCode.equals(row.getString("hospitalCode"))
                        && cardType.equals(row.getString("patientIdentityCardType"))
                        && cardNumber.equals(row.getString("patientIdentityCardNumber"))) {
                    return row;
                }
            }
            return null;
        });
    }
}
