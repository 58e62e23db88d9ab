package com.dallavan.backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Endpoints for discharge: the discharge settlement of a patient's hospital stay
 * ("dischargeSettlements": the stay, its totals and its cost groups "mainCostList"), its cost
 * detail and the pre-calculated balance. What the stay still owes is worked out on every call:
 * total minus insurance minus the deposit, where the deposit grows by every paid trade
 * ("payTrades", PayEndpoints) whose body names the stay's inHospitalRecordNumber.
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
                    JSONObject info = new JSONObject(true);
                    info.putAll(row);
                    info.remove("mainCostList");
                    info.put("depositCost", deposit(server, row));
                    info.put("paymentPendingCost", pending(server, row));
                    return info;
                }
            }
            return null;
        });
        server.route("auth/hospitalization/getDischargeCostDetail", call -> {
            String cardType = call.require("patientIdentityCardType");
            String cardNumber = call.require("patientIdentityCardNumber");
            JSONObject row = stay(server, call);
            if (!cardType.equals(row.getString("patientIdentityCardType"))
                    || !cardNumber.equals(row.getString("patientIdentityCardNumber"))) {
                throw new ApiError(400, "未查询到住院记录");
            }
            JSONObject detail = new JSONObject(true);
            for (String name : new String[]{"hospitalCode", "inHospitalRecordNumber", "patientName", "patientAge", "patientSex",
                    "patientIdentityCardType", "patientIdentityCardNumber", "totalCost", "medicalExpensesCost", "mainCostList"}) {
                detail.put(name, row.get(name));
            }
            detail.put("ownExpenseCost", row.getBigDecimal("totalCost").subtract(row.getBigDecimal("medicalExpensesCost")));
            return detail;
        });
        server.route("auth/hospitalization/getInHospitalPrecalFee", call -> {
            JSONObject row = stay(server, call);
            BigDecimal pending = pending(server, row);
            if (pending.signum() == 0) {
                throw new ApiError(400, "该住院记录无待缴费用");
            }
            JSONObject budget = new JSONObject(true);
            budget.put("payAmount", pending.setScale(2, RoundingMode.HALF_UP).toPlainString());
            budget.put("totalFee", row.getBigDecimal("totalCost").setScale(2, RoundingMode.HALF_UP).toPlainString());
            return budget;
        });
    }

    /**
     * The stay by hospitalCode and inHospitalRecordNumber.
     */
    private static JSONObject stay(HospitalServer server, Call call) throws ApiError {
        String hospitalCode = call.require("hospitalCode");
        String number = call.require("inHospitalRecordNumber");
        for (JSONObject row : server.table("dischargeSettlements").toJavaList(JSONObject.class)) {
            if (hospitalCode.equals(row.getString("hospitalCode")) && number.equals(row.getString("inHospitalRecordNumber"))) {
                return row;
            }
        }
        throw new ApiError(400, "未查询到住院记录");
    }

    private static BigDecimal deposit(HospitalServer server, JSONObject row) {
        BigDecimal deposit = row.getBigDecimal("depositCost");
        JSONArray trades = server.data.getJSONArray("payTrades");
        if (trades != null) {
            for (JSONObject trade : trades.toJavaList(JSONObject.class)) {
                if (trade.getBooleanValue("paid")
                        && row.getString("inHospitalRecordNumber").equals(trade.getJSONObject("body").getString("inHospitalRecordNumber"))) {
                    deposit = deposit.add(new BigDecimal(trade.getString("amt")));
                }
            }
        }
        return deposit;
    }

    private static BigDecimal pending(HospitalServer server, JSONObject row) {
        BigDecimal owed = row.getBigDecimal("totalCost").subtract(row.getBigDecimal("medicalExpensesCost")).subtract(deposit(server, row));
        return owed.signum() > 0 ? owed : BigDecimal.ZERO;
    }
}
