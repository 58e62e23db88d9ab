package com.dallavan.backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Endpoints for outpatient payment: the fees of a patient's visits ("outpatientFees",
 * payStatus 2 unpaid, 1 paid), their pre-settlement (budget), the paid invoices, and cloud drug
 * orders: stores by distance ("drugStores"), carriers with their pay mode and fare
 * ("drugDeliveryModes"), decoction ("decoctionPrices") and the order itself ("drugOrders", seeded;
 * status 1 unpaid, 2 to be shipped, 3 to be received, 4 replaced by a later order of its fees, listed
 * by status, 0 for all). Runtime state: "outpatientBudgets". Carriers of other modules (another
 * moduleId) are left to the endpoint registered before (the record copy's). Fees become paid when a
 * paid trade (PayEndpoints' "payTrades") carries the number of their last budget; a cloud order then
 * leaves status 1 (unpaid).
 */
public class OutpatientPayEndpoints {

    private static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final DateTimeFormatter NUMBER_TIME = DateTimeFormatter.ofPattern("yyyyMMddHHmmss");
    private static final long ORDER_PAY_SECONDS = 30 * 60;

    static void register(HospitalServer server) {
        server.data.put("outpatientBudgets", new JSONArray());

        server.route("auth/diagnosisPayment/listPayment", call -> {
            settlePaidTrades(server);
            Map<String, JSONObject> cards = new LinkedHashMap<>();
            for (JSONObject fee : fees(server, call, 2)) {
                JSONObject card = cards.computeIfAbsent(fee.getString("patientMedicalCardNumber"), number -> {
                    JSONObject c = new JSONObject(true);
                    c.put("patientMedicalCardNumber", number);
                    c.put("patientMedicalCardType", fee.getIntValue("patientMedicalCardType"));
                    c.put("mergingItems", new JSONArray());
                    return c;
                });
                JSONObject item = new JSONObject(true);
                for (String key : new String[]{"hospitalCode", "emergencyNumber", "feeNo", "feeTypeCode", "feeTypeName", "departmentName", "takeWay", "detailsItems"}) {
                    item.put(key, fee.get(key));
                }
                item.put("mergingSubtotal", subtotal(fee));
                item.put("countDown", fee.getIntValue("outpatientType") == 2 ? 24 * 3600 : 0);
                card.getJSONArray("mergingItems").add(item);
            }
            return new JSONArray(new ArrayList<>(cards.values()));
        });

        server.route("auth/diagnosisPayment/listPaid", call -> {
            settlePaidTrades(server);
            Map<String, JSONObject> cards = new LinkedHashMap<>();
            Map<String, JSONObject> invoices = new LinkedHashMap<>();
            for (JSONObject fee : fees(server, call, 1)) {
                JSONObject card = cards.computeIfAbsent(fee.getString("patientMedicalCardNumber"), number -> {
                    JSONObject c = new JSONObject(true);
                    c.put("patientMedicalCardNumber", number);
                    c.put("invoiceList", new JSONArray());
                    return c;
                });
                JSONObject invoice = invoices.computeIfAbsent(fee.getString("invoiceNumber"), number -> {
                    JSONObject i = new JSONObject(true);
                    i.put("invoiceNumber", number);
                    i.put("paymentNumber", fee.getString("paymentNumber"));
                    i.put("barCode", number);
                    i.put("takeWay", fee.getIntValue("outpatientType") == 2 ? fee.getString("takeWay") : null);
                    i.put("costDate", fee.getString("costDate"));
                    i.put("medicalDate", fee.getString("medicalDate"));
                    i.put("patientName", fee.getString("patientName"));
                    i.put("hospitalCode", fee.getString("hospitalCode"));
                    i.put("payStatus", "1");
                    i.put("totalFee", BigDecimal.ZERO);
                    i.put("costList", new JSONArray());
                    card.getJSONArray("invoiceList").add(i);
                    return i;
                });
                invoice.put("totalFee", invoice.getBigDecimal("totalFee").add(subtotal(fee)));
                invoice.put("payAmount", invoice.getBigDecimal("totalFee"));
                for (JSONObject detail : fee.getJSONArray("detailsItems").toJavaList(JSONObject.class)) {
                    JSONObject cost = new JSONObject(true);
                    cost.put("itemName", detail.getString("itemName"));
                    cost.put("execute", detail.getString("execute"));
                    cost.put("remark", detail.getString("remark"));
                    cost.put("executionStatus", detail.getString("executionStatus") == null ? "0" : detail.getString("executionStatus"));
                    invoice.getJSONArray("costList").add(cost);
                }
            }
            return new JSONArray(new ArrayList<>(cards.values()));
        });

        server.route("auth/diagnosisPayment/paymentBudget", call -> {
            settlePaidTrades(server);
            String patientCode = call.require("patientCode");
            ownPatient(server, call, patientCode);
            JSONArray records = call.params.getJSONArray("feeRecords");
            if (records == null || records.isEmpty()) {
                throw new ApiError(400, "请选择缴费项目");
            }
            List<String> feeNos = new ArrayList<>();
            BigDecimal amount = BigDecimal.ZERO;
            String emergencyNumber = null;
            for (JSONObject record : records.toJavaList(JSONObject.class)) {
                JSONObject fee = fee(server, record.getString("feeNo"));
                if (fee == null || !patientCode.equals(fee.getString("patientCode"))) {
                    throw new ApiError(400, "费用不存在");
                }
                if (fee.getIntValue("payStatus") != 2) {
                    throw new ApiError(400, "费用已缴，请刷新");
                }
                if (emergencyNumber != null && !emergencyNumber.equals(fee.getString("emergencyNumber"))) {
                    throw new ApiError(400, "非同次就诊单据，不能合并支付");
                }
                emergencyNumber = fee.getString("emergencyNumber");
                feeNos.add(fee.getString("feeNo"));
                amount = amount.add(subtotal(fee));
            }
            String orderId = call.param("orderId");
            if (orderId != null) {
                JSONObject order = order(server, call, orderId);
                if (order.getIntValue("status") != 1 || !feeNos.containsAll(order.getJSONArray("feeNoList").toJavaList(String.class))) {
                    throw new ApiError(400, "订单状态已变更，请刷新");
                }
                amount = amount.add(order.getBigDecimal("expressCost")).add(order.getBigDecimal("boilFeeAmount"));
            }
            JSONArray budgets = server.data.getJSONArray("outpatientBudgets");
            String stamp = LocalDateTime.now().format(NUMBER_TIME) + String.format("%04d", budgets.size() + 1);
            JSONObject budget = new JSONObject(true);
            budget.put("paymentBudgetNumber", "YJ" + stamp);
            budget.put("invoiceNumber", "FP" + stamp);
            budget.put("payAmount", amount.setScale(2, RoundingMode.HALF_UP));
            budget.put("feeNoList", feeNos);
            budget.put("orderId", orderId);
            budget.put("uid", call.user.getIntValue("id"));
            budgets.add(budget);
            JSONObject answer = new JSONObject(true);
            answer.put("payAmount", budget.get("payAmount"));
            answer.put("paymentBudgetNumber", budget.getString("paymentBudgetNumber"));
            answer.put("invoiceNumber", budget.getString("invoiceNumber"));
            return answer;
        });

        server.route("auth/orderManage/queryOrderList", call -> {
            settlePaidTrades(server);
            int status = Integer.parseInt(call.require("status"));
            int pageNo = Integer.parseInt(call.require("pageNo"));
            int pageSize = Integer.parseInt(call.require("pageSize"));
            List<JSONObject> mine = new ArrayList<>();
            for (JSONObject order : server.data.getJSONArray("drugOrders").toJavaList(JSONObject.class)) {
                if (order.getIntValue("uid") == call.user.getIntValue("id") && (status == 0 || order.getIntValue("status") == status)) {
                    mine.add(order);
                }
            }
            int from = Math.min((pageNo - 1) * pageSize, mine.size());
            return new JSONArray(new ArrayList<>(mine.subList(from, Math.min(from + pageSize, mine.size()))));
        });

        server.route("auth/shippingAddress/defaultInfo", call -> {
            String hospitalCode = call.user.getString("hospitalCode");
            JSONObject answer = new JSONObject(true);
            for (JSONObject store : server.table("drugStores").toJavaList(JSONObject.class)) {
                if (hospitalCode.equals(store.getString("hospitalCode")) && answer.get("data2") == null) {
                    answer.put("data2", store);
                }
            }
            for (JSONObject mode : server.table("drugDeliveryModes").toJavaList(JSONObject.class)) {
                if (hospitalCode.equals(mode.getString("hospitalCode")) && answer.get("data3") == null) {
                    answer.put("data3", pick(mode, "deliveryModeCode", "deliveryModeName"));
                    answer.put("data4", pick(mode, "payModeCode", "payModeName"));
                }
            }
            return answer;
        });

        server.route("auth/diagnosisPayment/findRecipeSuppliers", call -> {
            double latitude = Double.parseDouble(call.require("latitude"));
            double longitude = Double.parseDouble(call.require("longitude"));
            String hospitalCode = call.require("hospitalCode");
            BigDecimal total = BigDecimal.ZERO;
            for (JSONObject fee : unpaidFees(server, call, call.params.getJSONArray("feeNoList"))) {
                total = total.add(subtotal(fee));
            }
            List<JSONObject> stores = new ArrayList<>();
            for (JSONObject row : server.table("drugStores").toJavaList(JSONObject.class)) {
                if (hospitalCode.equals(row.getString("hospitalCode"))) {
                    JSONObject store = (JSONObject) row.clone();
                    store.put("totalPrice", total);
                    stores.add(store);
                }
            }
            stores.sort((a, b) -> Double.compare(distance(a, latitude, longitude), distance(b, latitude, longitude)));
            JSONObject answer = new JSONObject(true);
            answer.put("storesInfo", stores);
            return answer;
        });

        server.route("auth/diagnosisPayment/getMachiningChineseHerbalMedicineCost", call -> {
            String hospitalCode = call.require("hospitalCode");
            BigDecimal doses = BigDecimal.ZERO;
            for (JSONObject fee : unpaidFees(server, call, call.params.getJSONArray("feeNoList"))) {
                if ("3".equals(fee.getString("feeTypeCode"))) {
                    doses = doses.add(new BigDecimal(fee.getJSONArray("detailsItems").getJSONObject(0).getString("recipeNumber")));
                }
            }
            for (JSONObject price : server.table("decoctionPrices").toJavaList(JSONObject.class)) {
                if (hospitalCode.equals(price.getString("hospitalCode"))) {
                    JSONObject answer = new JSONObject(true);
                    answer.put("price", price.getString("price"));
                    answer.put("unit", price.getString("unit"));
                    answer.put("amount", new BigDecimal(price.getString("price")).multiply(doses));
                    return answer;
                }
            }
            throw new ApiError(400, "该医院不提供代煎服务");
        });

        HospitalServer.Handler otherModules = server.handler("auth/sysPayCof/getDeliveryModeCof");
        server.route("auth/sysPayCof/getDeliveryModeCof", call -> {
            if (otherModules != null && !"028000".equals(call.param("moduleId"))) {
                return otherModules.handle(call);
            }
            JSONArray list = new JSONArray();
            for (JSONObject mode : deliveryModes(server, call.require("hospitalCode"), call.require("moduleId"))) {
                list.add(pick(mode, "deliveryModeCode", "deliveryModeName"));
            }
            return list;
        });

        server.route("auth/diagnosisPayment/getExpressPayMode", call ->
                pick(deliveryMode(server, call.require("hospitalCode"), call.require("moduleId"), call.require("deliveryModeCode")), "payModeCode", "payModeName"));

        server.route("auth/sysBillingRule/getExpressCost", call -> {
            JSONArray rules = call.params.getJSONArray("sysBillingRuleList");
            if (rules == null || rules.isEmpty()) {
                throw new ApiError(400, "sysBillingRuleList不能为空");
            }
            BigDecimal cost = BigDecimal.ZERO;
            BigDecimal pieces = BigDecimal.ZERO;
            for (JSONObject rule : rules.toJavaList(JSONObject.class)) {
                if (rule.getString("cityCode") == null) {
                    throw new ApiError(400, "收货地址不完整");
                }
                JSONObject mode = deliveryMode(server, rule.getString("hospitalCode"), rule.getString("moduleId"), rule.getString("deliveryModeCode"));
                cost = cost.max(mode.getBigDecimal("firstFee"));
                pieces = pieces.add(rule.getBigDecimal("piece").multiply(mode.getBigDecimal("pieceFee")));
            }
            JSONObject answer = new JSONObject(true);
            answer.put("expressCost", cost.add(pieces).setScale(2, RoundingMode.HALF_UP).toPlainString());
            return answer;
        });

        server.route("auth/diagnosisPayment/queryFare", call -> {
            call.require("regionCode");
            JSONObject store = store(server, call.require("storeId"));
            JSONObject answer = new JSONObject(true);
            answer.put("deliveryFee", store.getString("deliveryFee"));
            return answer;
        });

        server.route("auth/diagnosisPayment/saveOrder", call -> saveOrder(server, call));
    }

    /**
     * A drug order of a cloud visit's fees (or a cloud check list: expenseIdList), waiting for
     * payment online (payWay 1) or at the hospital (payWay 0).
     */
    private static Object saveOrder(HospitalServer server, Call call) throws ApiError {
        settlePaidTrades(server);
        JSONArray feeNoList = call.params.getJSONArray(call.params.containsKey("expenseIdList") ? "expenseIdList" : "feeNoList");
        List<JSONObject> fees = unpaidFees(server, call, feeNoList);
        if (fees.isEmpty()) {
            throw new ApiError(400, "请选择缴费项目");
        }
        for (JSONObject order : server.data.getJSONArray("drugOrders").toJavaList(JSONObject.class)) {
            if (order.getIntValue("status") == 1 && order.getJSONArray("feeNoList").stream().anyMatch(feeNoList::contains)) {
                order.put("status", 4);
            }
        }
        JSONObject hospital = null;
        for (JSONObject area : server.table("hospitalAreas").toJavaList(JSONObject.class)) {
            if (area.getString("code").equals(fees.get(0).getString("hospitalCode"))) {
                hospital = area;
            }
        }
        JSONArray orders = server.data.getJSONArray("drugOrders");
        String stamp = LocalDateTime.now().format(NUMBER_TIME) + String.format("%04d", orders.size() + 1);
        JSONObject order = new JSONObject(true);
        order.put("orderId", "DD" + stamp);
        order.put("outTradeNo", "WB" + stamp);
        order.put("uid", call.user.getIntValue("id"));
        order.put("status", 1);
        order.put("payWay", call.params.getIntValue("payWay"));
        order.put("takeWay", call.params.getIntValue("takeWay"));
        order.put("feeNoList", feeNoList);
        order.put("createTime", LocalDateTime.now().format(DATE_TIME));
        BigDecimal total = BigDecimal.ZERO;
        for (JSONObject fee : fees) {
            total = total.add(subtotal(fee));
        }
        order.put("expressCost", BigDecimal.ZERO);
        order.put("boilFeeAmount", BigDecimal.ZERO);
        if (call.param("storeCode") != null) {
            JSONObject store = store(server, call.param("storeCode"));
            order.put("storeCode", store.getString("storeCode"));
            order.put("storeName", store.getString("storeName"));
            order.put("storePhone", store.getString("phone"));
            order.put("storeAddress", store.getString("address"));
            order.put("storeLongitude", store.getJSONObject("position").getString("longitude"));
            order.put("storeLatitude", store.getJSONObject("position").getString("latitude"));
            if (call.params.getIntValue("takeWay") == 1) {
                if (call.param("reciverName") == null || call.param("address") == null) {
                    throw new ApiError(400, "请选择收货地址");
                }
                order.put("reciverName", call.param("reciverName"));
                order.put("reciverPhone", call.param("reciverPhone"));
                order.put("address", call.param("address"));
                order.put("deliveryModeCode", call.param("deliveryModeCode"));
                order.put("expressCost", new BigDecimal(call.param("expressCost") == null ? "0" : call.param("expressCost")));
            }
            if (call.params.getIntValue("boilFlag") == 1) {
                if (store.getIntValue("decoctingFlag") != 1) {
                    throw new ApiError(400, "该配药单位不支持代煎");
                }
                JSONObject price = server.table("decoctionPrices").getJSONObject(0);
                BigDecimal doses = BigDecimal.ZERO;
                for (JSONObject fee : fees) {
                    if ("3".equals(fee.getString("feeTypeCode"))) {
                        doses = doses.add(new BigDecimal(fee.getJSONArray("detailsItems").getJSONObject(0).getString("recipeNumber")));
                    }
                }
                order.put("boilFeeAmount", new BigDecimal(price.getString("price")).multiply(doses));
            }
        }
        order.put("totalFee", total.add(order.getBigDecimal("expressCost")).add(order.getBigDecimal("boilFeeAmount")));
        if (hospital != null) {
            order.put("hospitalCode", hospital.getString("code"));
            order.put("hospitalName", hospital.getString("title"));
            order.put("hospitalPhone", hospital.getString("telephone"));
            order.put("hospitalAddress", hospital.getString("address"));
            order.put("hospitalLongitude", hospital.getDoubleValue("longitude"));
            order.put("hospitalLatitude", hospital.getDoubleValue("latitude"));
        }
        order.put("remainingTime", ORDER_PAY_SECONDS);
        orders.add(order);
        return order;
    }

    /**
     * Marks paid the fees of every budget that a paid trade refers to, with the budget's invoice.
     */
    static void settlePaidTrades(HospitalServer server) {
        JSONArray trades = server.data.getJSONArray("payTrades");
        if (trades == null) {
            return;
        }
        for (JSONObject trade : trades.toJavaList(JSONObject.class)) {
            String budgetNumber = trade.getJSONObject("body").getString("paymentBudgetNumber");
            if (!trade.getBooleanValue("paid") || budgetNumber == null) {
                continue;
            }
            for (JSONObject budget : server.data.getJSONArray("outpatientBudgets").toJavaList(JSONObject.class)) {
                if (budgetNumber.equals(budget.getString("paymentBudgetNumber")) && !budget.getBooleanValue("settled")) {
                    budget.put("settled", true);
                    String now = LocalDateTime.now().format(DATE_TIME);
                    for (String feeNo : budget.getJSONArray("feeNoList").toJavaList(String.class)) {
                        JSONObject fee = fee(server, feeNo);
                        fee.put("payStatus", 1);
                        fee.put("invoiceNumber", budget.getString("invoiceNumber"));
                        fee.put("paymentNumber", budget.getString("paymentBudgetNumber"));
                        fee.put("payType", trade.getString("payType"));
                        fee.put("costDate", now);
                    }
                    if (budget.getString("orderId") != null) {
                        for (JSONObject order : server.data.getJSONArray("drugOrders").toJavaList(JSONObject.class)) {
                            if (budget.getString("orderId").equals(order.getString("orderId"))) {
                                order.put("status", 2);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * The fees with this pay state of the listed patients (patientCodelist, outpatientType,
     * hospitalCode) that belong to the caller's family.
     */
    private static List<JSONObject> fees(HospitalServer server, Call call, int payStatus) throws ApiError {
        String hospitalCode = call.require("hospitalCode");
        int outpatientType = Integer.parseInt(call.require("outpatientType"));
        JSONArray codes = call.params.getJSONArray("patientCodelist");
        List<JSONObject> list = new ArrayList<>();
        if (codes == null) {
            return list;
        }
        for (String code : codes.toJavaList(String.class)) {
            ownPatient(server, call, code);
        }
        for (JSONObject fee : server.table("outpatientFees").toJavaList(JSONObject.class)) {
            if (codes.contains(fee.getString("patientCode")) && hospitalCode.equals(fee.getString("hospitalCode"))
                    && fee.getIntValue("outpatientType") == outpatientType && fee.getIntValue("payStatus") == payStatus) {
                list.add(fee);
            }
        }
        return list;
    }

    private static List<JSONObject> unpaidFees(HospitalServer server, Call call, JSONArray feeNoList) throws ApiError {
        List<JSONObject> list = new ArrayList<>();
        if (feeNoList == null) {
            return list;
        }
        for (String feeNo : feeNoList.toJavaList(String.class)) {
            JSONObject fee = fee(server, feeNo);
            if (fee == null) {
                throw new ApiError(400, "费用不存在");
            }
            ownPatient(server, call, fee.getString("patientCode"));
            if (fee.getIntValue("payStatus") != 2) {
                throw new ApiError(400, "费用已缴，请刷新");
            }
            list.add(fee);
        }
        return list;
    }

    private static void ownPatient(HospitalServer server, Call call, String patientCode) throws ApiError {
        for (JSONObject contact : server.table("contacts").toJavaList(JSONObject.class)) {
            if (contact.getIntValue("uid") == call.user.getIntValue("id") && patientCode.equals(contact.getString("patientcode"))) {
                return;
            }
        }
        throw new ApiError(400, "就诊人不存在");
    }

    private static JSONObject fee(HospitalServer server, String feeNo) {
        for (Object row : server.table("outpatientFees")) {
            JSONObject fee = (JSONObject) row;
            if (fee.getString("feeNo").equals(feeNo)) {
                return fee;
            }
        }
        return null;
    }

    private static JSONObject order(HospitalServer server, Call call, String orderId) throws ApiError {
        for (Object row : server.data.getJSONArray("drugOrders")) {
            JSONObject order = (JSONObject) row;
            if (orderId.equals(order.getString("orderId")) && order.getIntValue("uid") == call.user.getIntValue("id")) {
                return order;
            }
        }
        throw new ApiError(400, "订单不存在");
    }

    private static JSONObject store(HospitalServer server, String storeCode) throws ApiError {
        for (JSONObject store : server.table("drugStores").toJavaList(JSONObject.class)) {
            if (store.getString("storeCode").equals(storeCode)) {
                return store;
            }
        }
        throw new ApiError(400, "配药单位不存在");
    }

    private static List<JSONObject> deliveryModes(HospitalServer server, String hospitalCode, String moduleId) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject mode : server.table("drugDeliveryModes").toJavaList(JSONObject.class)) {
            if (mode.getString("hospitalCode").equals(hospitalCode) && mode.getString("moduleId").equals(moduleId)) {
                list.add(mode);
            }
        }
        return list;
    }

    private static JSONObject deliveryMode(HospitalServer server, String hospitalCode, String moduleId, String code) throws ApiError {
        for (JSONObject mode : deliveryModes(server, hospitalCode, moduleId)) {
            if (mode.getString("deliveryModeCode").equals(code)) {
                return mode;
            }
        }
        throw new ApiError(400, "物流单位不存在");
    }

    private static BigDecimal subtotal(JSONObject fee) {
        BigDecimal sum = BigDecimal.ZERO;
        for (JSONObject detail : fee.getJSONArray("detailsItems").toJavaList(JSONObject.class)) {
            sum = sum.add(detail.getBigDecimal("fee"));
        }
        return sum;
    }

    private static JSONObject pick(JSONObject row, String... keys) {
        JSONObject picked = new JSONObject(true);
        for (String key : keys) {
            picked.put(key, row.get(key));
        }
        return picked;
    }

    /**
     * Great-circle distance in metres from the given point to the store.
     */
    private static double distance(JSONObject store, double latitude, double longitude) {
        JSONObject position = store.getJSONObject("position");
        double lat1 = Math.toRadians(latitude);
        double lat2 = Math.toRadians(position.getDoubleValue("latitude"));
        double dLon = Math.toRadians(position.getDoubleValue("longitude") - longitude);
        double a = Math.pow(Math.sin((lat1 - lat2) / 2), 2) + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin(dLon / 2), 2);
        return 2 * 6378137 * Math.asin(Math.sqrt(a));
    }
}
