package com.dallavan.backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

/**
 * Endpoints for fees and records: the inpatient deposit (its payments and the balance
 * that paid top-ups raise) and the outpatient account ("hisAccounts": balance and transactions,
 * raised by paid recharges). Deposits are the paid trades ("payTrades") whose body names an
 * inpatient record (inHospitalRecordNumber); recharges those whose body names only a patientCode.
 * Outpatient expenses are the paid "outpatientFees" (as OutpatientPayEndpoints settles them), one entry per invoice.
 * Inpatient costs are the items of "inpatientCosts" (per inpatient record and day), listed by day
 * or added up by charge type. Visit records are "healthRecords" (type 1 outpatient, 2 internet,
 * 3 inpatient) with their documents (served as HTML pages), prescriptions and treatments.
 */
class FeesEndpoints {

    private static final DateTimeFormatter TRADE_TIME = DateTimeFormatter.ofPattern("yyyyMMddHHmmss");
    private static final DateTimeFormatter SHOWN_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final DateTimeFormatter ITEM_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");

    static void register(HospitalServer server) {
        HospitalServer.Handler records = server.handler("auth/hospitalization/listHospitalizationRecord");
        server.route("auth/hospitalization/listHospitalizationRecord", call -> {
            JSONArray list = (JSONArray) records.handle(call);
            JSONArray withDeposits = new JSONArray();
            for (JSONObject row : list.toJavaList(JSONObject.class)) {
                JSONObject copy = (JSONObject) row.clone();
                copy.put("hospitalCode", row.getString("organizationId"));
                copy.put("hospitalName", row.getString("organizationName"));
                BigDecimal paid = BigDecimal.ZERO;
                for (JSONObject deposit : deposits(server, row.getString("inHospitalRecordNumber"))) {
                    paid = paid.add(new BigDecimal(deposit.getString("amt")));
                }
                copy.put("totalBalance", new BigDecimal(row.getString("totalBalance")).add(paid).toPlainString());
                withDeposits.add(copy);
            }
            return withDeposits;
        });

        server.route("auth/hospitalization/listPaymentHistory", call -> {
            String hospitalCode = call.require("hospitalCode");
            String queryType = call.require("queryType");
            JSONArray result = new JSONArray();
            for (JSONObject row : server.table("hospitalizationRecords").toJavaList(JSONObject.class)) {
                boolean match = hospitalCode.equals(row.getString("organizationId")) && ("4".equals(queryType)
                        ? call.require("inHospitalRecordNumber").equals(row.getString("inHospitalRecordNumber"))
                        : call.require("patientIdentityCardType").equals(row.getString("patientIdentityCardType"))
                        && call.require("patientIdentityCardNumber").equals(row.getString("patientIdentityCardNumber")));
                if (!match) {
                    continue;
                }
                JSONArray payments = new JSONArray();
                for (JSONObject deposit : deposits(server, row.getString("inHospitalRecordNumber"))) {
                    JSONObject payment = new JSONObject(true);
                    payment.put("payChannel", payTypeName(server, deposit));
                    payment.put("payTime", LocalDateTime.parse(deposit.getString("tradeNo").substring(1, 15), TRADE_TIME).format(SHOWN_TIME));
                    payment.put("payAmount", new BigDecimal(deposit.getString("amt")));
                    payments.add(payment);
                }
                JSONObject record = new JSONObject(true);
                record.put("inHospitalRecordNumber", row.getString("inHospitalRecordNumber"));
                record.put("paymentRecord", payments);
                result.add(record);
            }
            return result;
        });
        registerAccounts(server);
        registerOutpatientExpenses(server);
        registerInpatientCosts(server);
        registerHealthRecords(server);
    }

    private static void registerHealthRecords(HospitalServer server) {
        server.route("auth/healthRecords/healthRecordsList", call -> {
            String hospitalCode = call.require("hospitalCode");
            String patientCode = call.require("patientCode");
            String type = call.require("type");
            JSONArray list = new JSONArray();
            for (JSONObject visit : server.table("healthRecords").toJavaList(JSONObject.class)) {
                if (hospitalCode.equals(visit.getString("hospitalCode")) && patientCode.equals(visit.getString("patientCode"))
                        && ("0".equals(type) || type.equals(visit.getString("type")))) {
                    JSONObject row = (JSONObject) visit.clone();
                    row.remove("documents");
                    row.remove("prescriptions");
                    row.remove("disposals");
                    list.add(row);
                }
            }
            return list;
        });
        server.route("auth/outpatient/doc/getMedicalRecord", call ->
                documents(server, visit(server, call, "outpatientSeekingNumber", call.require("emergencyNumber"))));
        server.route("auth/healthRecords/admissionNote", call ->
                documents(server, visit(server, call, "admissionNumber", call.require("hospitalNumber"))));
        server.route("auth/outpatient/doc/getDrugPrescriptions", call -> {
            JSONArray list = visit(server, call, "outpatientSeekingNumber", call.require("emergencyNumber")).getJSONArray("prescriptions");
            return list == null ? new JSONArray() : list;
        });
        server.route("auth/outpatient/doc/listDisposalRecord", call -> {
            JSONArray list = visit(server, call, "outpatientSeekingNumber", call.require("emergencyNumber")).getJSONArray("disposals");
            return list == null ? new JSONArray() : list;
        });
        server.route("healthRecords/document", call -> {
            for (JSONObject visit : server.table("healthRecords").toJavaList(JSONObject.class)) {
                JSONArray documents = visit.getJSONArray("documents");
                for (int i = 0; documents != null && i < documents.size(); i++) {
                    JSONObject document = documents.getJSONObject(i);
                    if (call.require("id").equals(document.getString("id"))) {
                        String html = "<html><head><meta charset=\"utf-8\"><title>" + document.getString("templateClassName")
                                + "</title></head><body><h3>" + document.getString("templateClassName") + "</h3><p>"
                                + document.getString("content") + "</p></body></html>";
                        return new HospitalServer.Raw("text/html; charset=utf-8", html.getBytes(java.nio.charset.StandardCharsets.UTF_8));
                    }
                }
            }
            throw new ApiError(404, "文书不存在");
        });
    }

    private static JSONObject visit(HospitalServer server, Call call, String numberKey, String number) throws ApiError {
        String hospitalCode = call.require("hospitalCode");
        for (JSONObject visit : server.table("healthRecords").toJavaList(JSONObject.class)) {
            if (hospitalCode.equals(visit.getString("hospitalCode")) && number.equals(visit.getString(numberKey))) {
                return visit;
            }
        }
        throw new ApiError(400, "未查询到就诊记录");
    }

    private static JSONArray documents(HospitalServer server, JSONObject visit) {
        JSONArray list = new JSONArray();
        JSONArray documents = visit.getJSONArray("documents");
        for (int i = 0; documents != null && i < documents.size(); i++) {
            JSONObject document = documents.getJSONObject(i);
            JSONObject row = new JSONObject(true);
            row.put("templateClassName", document.getString("templateClassName"));
            row.put("webAddress", server.getHost() + HospitalServer.API + "healthRecords/document?id=" + document.getString("id"));
            list.add(row);
        }
        return list;
    }

    private static void registerInpatientCosts(HospitalServer server) {
        server.route("auth/hospitalization/listHospitalizationPaymentDate", call -> {
            JSONObject record = inpatientRecord(server, call);
            String begin = call.param("costBeginDate");
            String end = call.param("costEndDate");
            java.util.Map<String, java.util.List<JSONObject>> days = new java.util.TreeMap<>();
            for (JSONObject cost : costs(server, record)) {
                String day = cost.getString("costDate");
                if ((begin == null || begin.isEmpty() || day.compareTo(begin) >= 0) && (end == null || end.isEmpty() || day.compareTo(end) <= 0)) {
                    days.computeIfAbsent(day, d -> new java.util.ArrayList<>()).add(cost);
                }
            }
            JSONArray costDateList = new JSONArray();
            for (java.util.Map.Entry<String, java.util.List<JSONObject>> day : days.entrySet()) {
                JSONObject date = new JSONObject(true);
                date.put("costDate", day.getKey());
                JSONArray mainCostList = byChargeType(day.getValue());
                BigDecimal total = BigDecimal.ZERO;
                for (JSONObject type : mainCostList.toJavaList(JSONObject.class)) {
                    total = total.add(type.getBigDecimal("amount"));
                }
                date.put("totalCost", total);
                date.put("mainCostList", mainCostList);
                costDateList.add(date);
            }
            JSONObject inventory = inventory(server, record);
            inventory.put("costDateList", costDateList);
            return inventory;
        });

        server.route("auth/hospitalization/getCostAggregation", call -> {
            call.params.put("queryType", "4");
            JSONObject inventory = inventory(server, inpatientRecord(server, call));
            inventory.put("mainCostList", byChargeType(costs(server, inpatientRecord(server, call))));
            return inventory;
        });
    }

    /**
     * The caller's inpatient record in the hospital: by ID card (queryType 2) or by inpatient record
     * number; by card, the stay covering the asked day, else the current stay (status 1).
     */
    private static JSONObject inpatientRecord(HospitalServer server, Call call) throws ApiError {
        String hospitalCode = call.require("hospitalCode");
        boolean byCard = "2".equals(call.param("queryType"));
        String day = call.param("costBeginDate");
        day = day == null || day.isEmpty() ? null : day;
        JSONObject found = null;
        for (JSONObject row : server.table("hospitalizationRecords").toJavaList(JSONObject.class)) {
            boolean match = hospitalCode.equals(row.getString("organizationId")) && (byCard
                    ? call.require("patientIdentityCardType").equals(row.getString("patientIdentityCardType"))
                    && call.require("patientIdentityCardNumber").equals(row.getString("patientIdentityCardNumber"))
                    : call.require("inHospitalRecordNumber").equals(row.getString("inHospitalRecordNumber")));
            if (match && (found == null || (day == null ? row.getIntValue("status") == 1 : stayCovers(row, day)))) {
                found = row;
            }
        }
        if (found == null) {
            throw new ApiError(400, "未查询到住院记录");
        }
        return found;
    }

    private static boolean stayCovers(JSONObject record, String day) {
        String inDate = record.getString("inDate");
        String outDate = record.getString("outDate");
        return inDate != null && inDate.substring(0, 10).compareTo(day) <= 0
                && (outDate == null || outDate.isEmpty() || outDate.substring(0, 10).compareTo(day) >= 0);
    }

    private static JSONObject inventory(HospitalServer server, JSONObject record) {
        JSONObject inventory = new JSONObject(true);
        for (String key : new String[]{"patientName", "departmentName", "inHospitalRecordNumber", "inHospitalRecordCode", "inDate", "outDate", "totalFee", "selfFee", "medicalExpensesCost"}) {
            inventory.put(key, record.get(key));
        }
        BigDecimal balance = new BigDecimal(record.getString("totalBalance"));
        for (JSONObject deposit : deposits(server, record.getString("inHospitalRecordNumber"))) {
            balance = balance.add(new BigDecimal(deposit.getString("amt")));
        }
        inventory.put("totalBalance", balance);
        String inDate = record.getString("inDate");
        String outDate = record.getString("outDate");
        if (inDate != null && !inDate.isEmpty() && outDate != null && !outDate.isEmpty()) {
            inventory.put("inDays", java.time.temporal.ChronoUnit.DAYS.between(
                    java.time.LocalDate.parse(inDate.substring(0, 10)), java.time.LocalDate.parse(outDate.substring(0, 10))));
        }
        return inventory;
    }

    private static java.util.List<JSONObject> costs(HospitalServer server, JSONObject record) {
        java.util.List<JSONObject> list = new java.util.ArrayList<>();
        for (JSONObject cost : server.table("inpatientCosts").toJavaList(JSONObject.class)) {
            if (record.getString("inHospitalRecordNumber").equals(cost.getString("inHospitalRecordNumber"))) {
                list.add(cost);
            }
        }
        return list;
    }

    private static JSONArray byChargeType(java.util.List<JSONObject> costs) {
        java.util.Map<String, JSONObject> types = new java.util.LinkedHashMap<>();
        for (JSONObject cost : costs) {
            JSONObject type = types.computeIfAbsent(cost.getString("chargeName"), name -> {
                JSONObject t = new JSONObject(true);
                t.put("chargeName", name);
                t.put("amount", BigDecimal.ZERO);
                t.put("costList", new JSONArray());
                return t;
            });
            BigDecimal subtotal = cost.getBigDecimal("costUnitPrice").multiply(cost.getBigDecimal("costQuantity"));
            JSONObject item = new JSONObject(true);
            item.put("costName", cost.getString("costName"));
            item.put("costUnitPrice", cost.getBigDecimal("costUnitPrice"));
            item.put("costQuantity", cost.getString("costQuantity"));
            item.put("costUnit", cost.getString("costUnit"));
            item.put("costSubtotal", subtotal);
            type.getJSONArray("costList").add(item);
            type.put("amount", type.getBigDecimal("amount").add(subtotal));
        }
        return new JSONArray(new java.util.ArrayList<>(types.values()));
    }

    private static void registerOutpatientExpenses(HospitalServer server) {
        server.route("auth/outpatient/listOutpatientExpenses", call -> {
            OutpatientPayEndpoints.settlePaidTrades(server);
            String hospitalCode = call.require("hospitalCode");
            String patientCode = call.require("patientCode");
            java.util.Map<String, JSONObject> invoices = new java.util.LinkedHashMap<>();
            for (JSONObject fee : server.table("outpatientFees").toJavaList(JSONObject.class)) {
                if (!hospitalCode.equals(fee.getString("hospitalCode")) || !patientCode.equals(fee.getString("patientCode"))
                        || fee.getIntValue("payStatus") != 1) {
                    continue;
                }
                JSONObject invoice = invoices.computeIfAbsent(fee.getString("invoiceNumber"), number -> {
                    JSONObject i = new JSONObject(true);
                    i.put("hospitalCode", hospitalCode);
                    i.put("hospitalName", hospitalName(server, hospitalCode));
                    i.put("costDate", fee.getString("costDate"));
                    i.put("patientCode", patientCode);
                    i.put("invoiceNumber", number);
                    i.put("invoiceStatus", "1");
                    i.put("costAmount", "0.00");
                    i.put("departmentName", fee.getString("departmentName"));
                    i.put("outpatientType", fee.getString("outpatientType"));
                    i.put("outpatientTypeText", fee.getIntValue("outpatientType") == 2 ? "互联网" : "门诊");
                    i.put("paymentNumber", fee.getString("paymentNumber"));
                    return i;
                });
                invoice.put("costAmount", new BigDecimal(invoice.getString("costAmount")).add(feeTotal(fee)).setScale(2).toPlainString());
            }
            java.util.List<JSONObject> list = new java.util.ArrayList<>(invoices.values());
            list.sort((a, b) -> b.getString("costDate").compareTo(a.getString("costDate")));
            return new JSONArray(new java.util.ArrayList<>(list));
        });

        server.route("auth/diagnosisPayment/getFeeDetail", call -> {
            OutpatientPayEndpoints.settlePaidTrades(server);
            String hospitalCode = call.require("hospitalCode");
            String patientCode = call.require("patientCode");
            String invoiceNumber = call.require("invoiceNumber");
            JSONObject detail = null;
            java.util.Map<String, JSONObject> groups = new java.util.LinkedHashMap<>();
            for (JSONObject fee : server.table("outpatientFees").toJavaList(JSONObject.class)) {
                if (!hospitalCode.equals(fee.getString("hospitalCode")) || !patientCode.equals(fee.getString("patientCode"))
                        || !invoiceNumber.equals(fee.getString("invoiceNumber"))) {
                    continue;
                }
                if (detail == null) {
                    detail = new JSONObject(true);
                    detail.put("hospitalCode", hospitalCode);
                    detail.put("hospitalName", hospitalName(server, hospitalCode));
                    detail.put("departmentName", fee.getString("departmentName"));
                    detail.put("medicalDate", fee.getString("medicalDate"));
                    detail.put("patientCode", patientCode);
                    detail.put("patientName", fee.getString("patientName"));
                    detail.put("invoiceNumber", invoiceNumber);
                    detail.put("printStatus", "1");
                    detail.put("payStatus", "1");
                    detail.put("payTime", fee.getString("costDate"));
                    detail.put("agtOrderNumber", fee.getString("paymentNumber"));
                    detail.put("payModeText", payTypeName(server, fee));
                    detail.put("totalFee", BigDecimal.ZERO);
                }
                detail.put("totalFee", detail.getBigDecimal("totalFee").add(feeTotal(fee)));
                JSONObject group = groups.computeIfAbsent(fee.getString("feeTypeName"), name -> {
                    JSONObject g = new JSONObject(true);
                    g.put("feeTypeName", name);
                    g.put("totalFee", BigDecimal.ZERO);
                    g.put("details", new JSONArray());
                    return g;
                });
                for (JSONObject item : fee.getJSONArray("detailsItems").toJavaList(JSONObject.class)) {
                    JSONObject d = new JSONObject(true);
                    d.put("itemName", item.getString("itemName"));
                    d.put("itemNumber", item.getString("itemNumber"));
                    d.put("dosageUnit", item.getString("unit"));
                    d.put("frequency", item.getString("frequency"));
                    d.put("usage", item.getString("usage"));
                    d.put("totalFee", item.getBigDecimal("fee"));
                    group.getJSONArray("details").add(d);
                    group.put("totalFee", group.getBigDecimal("totalFee").add(item.getBigDecimal("fee")));
                }
            }
            if (detail == null) {
                throw new ApiError(400, "未查询到该笔费用");
            }
            detail.put("payAmount", detail.getBigDecimal("totalFee"));
            detail.put("record", new JSONArray(new java.util.ArrayList<>(groups.values())));
            return detail;
        });
    }

    private static BigDecimal feeTotal(JSONObject fee) {
        BigDecimal total = BigDecimal.ZERO;
        for (JSONObject item : fee.getJSONArray("detailsItems").toJavaList(JSONObject.class)) {
            total = total.add(item.getBigDecimal("fee"));
        }
        return total;
    }

    private static String hospitalName(HospitalServer server, String hospitalCode) {
        for (JSONObject area : server.table("hospitalAreas").toJavaList(JSONObject.class)) {
            if (hospitalCode.equals(area.getString("code"))) {
                return area.getString("title");
            }
        }
        return null;
    }

    private static void registerAccounts(HospitalServer server) {
        server.route("auth/hisaccount/queryAccount", call -> {
            JSONObject account = account(server, call);
            java.util.List<JSONObject> items = new java.util.ArrayList<>();
            for (JSONObject row : account.getJSONArray("transactions").toJavaList(JSONObject.class)) {
                items.add(row);
            }
            for (JSONObject trade : recharges(server, account.getString("patientCode"))) {
                JSONObject item = new JSONObject(true);
                item.put("itemName", "账户充值");
                item.put("itemTime", LocalDateTime.parse(trade.getString("tradeNo").substring(1, 15), TRADE_TIME).format(ITEM_TIME));
                item.put("itemAmount", trade.getString("amt"));
                item.put("tradeNo", trade.getString("tradeNo"));
                item.put("payType", payTypeName(server, trade));
                items.add(item);
            }
            items.sort((a, b) -> b.getString("itemTime").compareTo(a.getString("itemTime")));
            JSONArray details = new JSONArray();
            JSONObject month = null;
            for (JSONObject item : items) {
                String date = item.getString("itemTime").substring(0, 7);
                if (month == null || !date.equals(month.getString("date"))) {
                    month = new JSONObject(true);
                    month.put("date", date);
                    month.put("consumptionItems", new JSONArray());
                    details.add(month);
                }
                month.getJSONArray("consumptionItems").add(item);
            }
            JSONObject result = new JSONObject(true);
            result.put("accountBalance", balance(server, account).toPlainString());
            result.put("consumptionDetail", details);
            return result;
        });

        server.route("auth/hisaccount/unpaidAmount", call -> {
            JSONObject account = account(server, call);
            BigDecimal unpaid = BigDecimal.ZERO;
            for (JSONObject fee : server.table("outpatientFees").toJavaList(JSONObject.class)) {
                if (account.getString("patientCode").equals(fee.getString("patientCode")) && fee.getIntValue("payStatus") == 2) {
                    for (JSONObject item : fee.getJSONArray("detailsItems").toJavaList(JSONObject.class)) {
                        unpaid = unpaid.add(item.getBigDecimal("fee"));
                    }
                }
            }
            BigDecimal balance = balance(server, account);
            JSONObject result = new JSONObject(true);
            result.put("unpaidAmount", unpaid.setScale(2).toPlainString());
            result.put("accountBalance", balance.toPlainString());
            result.put("paymentAmount", unpaid.subtract(balance).max(BigDecimal.ZERO).setScale(2).toPlainString());
            return result;
        });
    }

    private static JSONObject account(HospitalServer server, Call call) throws ApiError {
        String hospitalCode = call.require("hospitalCode");
        String patientCode = call.require("patientCode");
        for (JSONObject row : server.table("hisAccounts").toJavaList(JSONObject.class)) {
            if (hospitalCode.equals(row.getString("hospitalCode")) && patientCode.equals(row.getString("patientCode"))) {
                return row;
            }
        }
        throw new ApiError(400, "未查询到该就诊人的门诊账户");
    }

    private static BigDecimal balance(HospitalServer server, JSONObject account) {
        BigDecimal balance = new BigDecimal(account.getString("accountBalance"));
        for (JSONObject trade : recharges(server, account.getString("patientCode"))) {
            balance = balance.add(new BigDecimal(trade.getString("amt")));
        }
        return balance.setScale(2);
    }

    private static java.util.List<JSONObject> recharges(HospitalServer server, String patientCode) {
        java.util.List<JSONObject> list = new java.util.ArrayList<>();
        for (JSONObject trade : server.data.getJSONArray("payTrades").toJavaList(JSONObject.class)) {
            JSONObject body = trade.getJSONObject("body");
            if (trade.getBooleanValue("paid") && body.size() == 1 && patientCode.equals(body.getString("patientCode"))) {
                list.add(trade);
            }
        }
        return list;
    }

    private static java.util.List<JSONObject> deposits(HospitalServer server, String inHospitalRecordNumber) {
        java.util.List<JSONObject> list = new java.util.ArrayList<>();
        for (JSONObject trade : server.data.getJSONArray("payTrades").toJavaList(JSONObject.class)) {
            if (trade.getBooleanValue("paid") && inHospitalRecordNumber != null
                    && inHospitalRecordNumber.equals(trade.getJSONObject("body").getString("inHospitalRecordNumber"))) {
                list.add(trade);
            }
        }
        return list;
    }

    private static String payTypeName(HospitalServer server, JSONObject trade) {
        for (JSONObject row : server.table("payTypes").toJavaList(JSONObject.class)) {
            if (trade.getString("payType").equals(row.getString("payType"))) {
                return row.getString("payTypeName");
            }
        }
        return trade.getString("payType");
    }
}
