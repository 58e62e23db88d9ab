package com.dallavan.backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Base64;
import java.util.UUID;

/**
 * Endpoints for payment: the budget of an unpaid booking, zero pay, the pay types a
 * hospital offers for a business channel ("payTypes" table), the pay order (a trade) and the query
 * of its result, in the paylib form (api/auth/pay/..., JSON tradeNo) and the agPay form (FORM
 * outTradeNo). State: "payTrades" (seeded with paid deposits; every trade: tradeNo, uid, amt, body, payType, paid).
 * A trade is paid only when its channel paid it; no channel pays here, so only a test does, with
 * {@link #payByChannel} or {@link #payNextTradeByChannel}, which also settle what the trade paid
 * for (a booking: payStatus 1).
 */
public class PayEndpoints {

    private static final DateTimeFormatter TRADE_TIME = DateTimeFormatter.ofPattern("yyyyMMddHHmmss");

    static void register(HospitalServer server) {
        server.data.putIfAbsent("payTrades", new JSONArray());

        server.route("auth/appointment/paymentBudget", call -> {
            JSONObject booking = unpaidBooking(server, call);
            String budgetNumber = "YS" + booking.getString("hisOrderNumber") + String.format("%02d", booking.getIntValue("budgets") + 1);
            booking.put("budgets", booking.getIntValue("budgets") + 1);
            booking.put("paymentBudgetNumber", budgetNumber);
            JSONObject budget = new JSONObject(true);
            budget.put("payAmount", booking.getString("regFee"));
            budget.put("totalFee", booking.getString("regFee"));
            budget.put("settlementDetails", "挂号费：" + booking.getString("regFee") + "元,医保统筹支付：0.00元");
            budget.put("outOrderNumber", "WB" + booking.getString("hisOrderNumber"));
            budget.put("paymentBudgetNumber", budgetNumber);
            budget.put("remainingPaymentTime", secondsLeft(booking));
            return budget;
        });
        server.route("auth/agPay/zeroPaymentForRegister", call -> {
            JSONObject booking = unpaidBooking(server, call);
            if (new BigDecimal(booking.getString("regFee")).signum() != 0
                    || new BigDecimal(call.require("payAmount")).signum() != 0) {
                throw new ApiError(400, "支付金额不为0，请在线支付");
            }
            booking.put("payStatus", 1);
            return null;
        });

        server.route("auth/pay/getPayTypes", call -> {
            String hospitalCode = call.require("hospitalCode");
            String channel = call.require("channel");
            JSONArray list = new JSONArray();
            for (JSONObject row : server.table("payTypes").toJavaList(JSONObject.class)) {
                if (hospitalCode.equals(row.getString("hospitalCode")) && channel.equals(row.getString("channel"))) {
                    JSONObject type = new JSONObject(true);
                    type.put("payType", row.getString("payType"));
                    type.put("pacid", row.getString("pacid"));
                    type.put("payTypeName", row.getString("payTypeName"));
                    list.add(type);
                }
            }
            return list;
        });
        server.route("auth/pay/generatePaySignature", call -> createTrade(server, call));
        server.route("auth/pay/payProcessTrade", call -> confirm(server, call, call.require("tradeNo")));
        server.route("auth/agPay/payProcessTrade", call -> confirm(server, call, call.require("outTradeNo")));
    }

    /**
     * Test hook: the channel's notice that it was paid for the trade; settles what it paid for.
     */
    public static void payByChannel(HospitalServer server, String tradeNo) {
        for (JSONObject trade : server.data.getJSONArray("payTrades").toJavaList(JSONObject.class)) {
            if (tradeNo.equals(trade.getString("tradeNo"))) {
                settle(server, trade);
                return;
            }
        }
        throw new IllegalArgumentException("no trade " + tradeNo);
    }

    /**
     * Test hook: the channel pays the next trade as soon as it is created, as when its notice
     * reaches the backend before the app asks for the result.
     */
    public static void payNextTradeByChannel(HospitalServer server) {
        server.data.put("payNextTrade", true);
    }

    private static void settle(HospitalServer server, JSONObject trade) {
        trade.put("paid", true);
        String hisOrderNumber = trade.getJSONObject("body").getString("hisOrderNumber");
        for (JSONObject booking : server.data.getJSONArray("appointments").toJavaList(JSONObject.class)) {
            if (hisOrderNumber != null && hisOrderNumber.equals(booking.getString("hisOrderNumber"))) {
                booking.put("payStatus", 1);
            }
        }
    }

    /**
     * The caller's booking by hisOrderNumber while it waits for payment and its time is not over.
     */
    private static JSONObject unpaidBooking(HospitalServer server, Call call) throws ApiError {
        JSONObject booking = AppointEndpoints.appointment(server, call);
        if (booking.getIntValue("orderStatus") != 1 || booking.getIntValue("payStatus") != 2) {
            throw new ApiError(400, "该预约无需缴费");
        }
        if (secondsLeft(booking) == 0) {
            throw new ApiError(400, "已超过支付时限，请重新预约");
        }
        return booking;
    }

    private static long secondsLeft(JSONObject booking) {
        LocalDateTime commit = LocalDateTime.parse(booking.getString("commitTime"), AppointEndpoints.DATE_TIME);
        return Math.max(0, AppointEndpoints.PAY_SECONDS - Duration.between(commit, LocalDateTime.now()).getSeconds());
    }

    /**
     * A trade for the amount and business body, with what the channel of its pay type needs to
     * take the payment. A booking's trade must match its last budget.
     */
    private static Object createTrade(HospitalServer server, Call call) throws ApiError {
        if (!"createPaymentOrder".equals(call.header("X-Service-Method"))) {
            throw new ApiError(400, "服务方法不存在");
        }
        String hospitalCode = call.require("hospitalCode");
        BigDecimal amt = new BigDecimal(call.require("amt"));
        String payType = call.require("payType");
        Object rawBody = call.params.get("body");
        JSONObject body = rawBody instanceof JSONObject ? (JSONObject) rawBody : JSON.parseObject(call.require("body"));
        JSONObject channel = null;
        for (JSONObject row : server.table("payTypes").toJavaList(JSONObject.class)) {
            if (hospitalCode.equals(row.getString("hospitalCode")) && payType.equals(row.getString("payType"))) {
                channel = row;
            }
        }
        if (channel == null) {
            throw new ApiError(400, "不支持的支付方式");
        }
        if (body.getString("hisOrderNumber") != null) {
            call.params.put("hisOrderNumber", body.getString("hisOrderNumber"));
            JSONObject booking = unpaidBooking(server, call);
            if (!booking.getString("paymentBudgetNumber").equals(body.getString("paymentBudgetNumber"))) {
                throw new ApiError(400, "预结算已失效，请刷新");
            }
            if (amt.compareTo(new BigDecimal(booking.getString("regFee"))) != 0) {
                throw new ApiError(400, "支付金额与预结算金额不符");
            }
        }
        JSONArray trades = server.data.getJSONArray("payTrades");
        JSONObject trade = new JSONObject(true);
        trade.put("tradeNo", "T" + LocalDateTime.now().format(TRADE_TIME) + String.format("%04d", trades.size() + 1));
        trade.put("uid", call.user.getIntValue("id"));
        trade.put("hospitalCode", hospitalCode);
        trade.put("amt", amt.toPlainString());
        trade.put("payType", payType);
        trade.put("body", body);
        trade.put("merchantNo", call.param("merchantNo"));
        trade.put("paid", false);
        trades.add(trade);
        if (Boolean.TRUE.equals(server.data.remove("payNextTrade"))) {
            settle(server, trade);
        }

        JSONObject order = new JSONObject(true);
        order.put("tradeNo", trade.getString("tradeNo"));
        // Every sign in this answer is this random nonce (upper-cased for pay types 3 and 7-3),
        // and the prepayid is only "wx" plus the trade number. Neither is computed over the order
        // fields or issued by a payment channel, as a real channel requires, so the app can read
        // the order here but a real channel would not accept it.
        String nonce = UUID.randomUUID().toString().replace("-", "");
        if ("2".equals(payType) || "7-8".equals(payType)) {
            order.put("tradeInfo", "app_id=" + channel.getString("appId") + "&out_trade_no=" + trade.getString("tradeNo")
                    + "&total_amount=" + trade.getString("amt") + "&sign=" + nonce);
        } else if ("3".equals(payType) || "7-3".equals(payType)) {
            JSONObject info = new JSONObject(true);
            info.put("appid", channel.getString("appId"));
            info.put("partnerid", channel.getString("merchantNo"));
            info.put("noncestr", nonce);
            info.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
            info.put("prepayid", "wx" + trade.getString("tradeNo"));
            info.put("sign", nonce.toUpperCase());
            order.put("tradeInfo", info.toJSONString());
        } else {
            order.put("appPayUrl", channel.getString("appPayUrl"));
            order.put("developerId", channel.getString("appId"));
            order.put("encryptData", Base64.getEncoder().encodeToString(trade.toJSONString().getBytes(StandardCharsets.UTF_8)));
            order.put("sign", nonce);
        }
        return order;
    }

    /**
     * The caller's trade, answered as success only when it was paid.
     */
    private static Object confirm(HospitalServer server, Call call, String tradeNo) throws ApiError {
        for (JSONObject trade : server.data.getJSONArray("payTrades").toJavaList(JSONObject.class)) {
            if (tradeNo.equals(trade.getString("tradeNo")) && trade.getIntValue("uid") == call.user.getIntValue("id")) {
                if (!trade.getBooleanValue("paid")) {
                    throw new ApiError(400, "未查询到支付结果");
                }
                JSONObject answer = new JSONObject(true);
                answer.put("tradeNo", tradeNo);
                answer.put("amt", trade.getString("amt"));
                return answer;
            }
        }
        throw new ApiError(400, "交易不存在");
    }
}
