/*
 * Every item lookup goes through items(), which first resets unpaid bookings whose pay time has
 * passed, so even reading changes the shared table. item() then accepts an item only when the
 * caller has a contact whose idcard matches the item's card number. Limits come from setting(),
 * which uses the item's hospital row and falls back to the given default when the row is missing
 * or empty. Booking and changing both pass through book(). It accepts only a period from
 * freeTimes() whose start and end both match and that has places left, and places are counted from
 * the booked items at that start. The sign-in serial is one above the highest serial among the
 * same check's signed-in bookings on that day: others holding 3 and 5 give 6. getQueueInfo reports
 * the lowest of those serials and the caller's own serial as the current number.
 */
package com.dallavan.backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Endpoints for check appointment: the settings list, the system parameters asked for by
 * key (of the given hospital, or of every hospital when none is given). Also the patients'
 * check items ("checkAppointmentItems"; appointmentSign 0 to book, 1 booked), the free times of
 * an item (the daily periods of "checkAppointmentTimes" for its checkItemCode over the next
 * days, less the bookings), booking, changing and cancelling a time, sign-in with its queue
 * number. The hospital's EA_* parameters rule them (an unpaid booking is dropped once its pay
 * time is up).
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

        server.route("auth/checkAppointment/getCheckAppointmentItem", call -> {
            JSONArray list = new JSONArray();
            for (JSONObject item : items(server).toJavaList(JSONObject.class)) {
                if (matches(item, call, "hospitalCode") && matches(item, call, "patientIdentityCardType")
                        && matches(item, call, "patientIdentityCardNumber") && matches(item, call, "patientType")
                        && matches(item, call, "appointmentSign") && matches(item, call, "checkRequestNumber")) {
                    JSONObject row = (JSONObject) item.clone();
                    if (item.getIntValue("appointmentSign") == 1 && item.getIntValue("feeStatus") == 0) {
                        row.put("automaticCancellationRemainingSeconds", payDeadline(server, item) / 1000);
                    }
                    list.add(row);
                }
            }
            return list;
        });
        server.route("auth/checkAppointment/getItemTotalByAppointmentSign", call -> {
            JSONObject total = new JSONObject(true);
            String[] kinds = {"outpatient", "emergency", "hospitalization", "other"};
            for (String kind : kinds) {
                total.put(kind, 0);
            }
            int all = 0;
            for (JSONObject item : items(server).toJavaList(JSONObject.class)) {
                if (matches(item, call, "hospitalCode") && matches(item, call, "patientIdentityCardType")
                        && matches(item, call, "patientIdentityCardNumber") && matches(item, call, "appointmentSign")) {
                    String kind = kinds[Math.min(item.getIntValue("patientType"), 4) - 1];
                    total.put(kind, total.getIntValue(kind) + 1);
                    all++;
                }
            }
            total.put("total", all);
            return total;
        });
        server.route("auth/checkAppointment/getAppointmentTimeList", call -> {
            JSONObject item = item(server, call, "checkRequestNumber");
            return freeTimes(server, item);
        });
        server.route("auth/checkAppointment/appointment", call -> {
            JSONObject item = item(server, call, "checkRequestNumber");
            if (item.getIntValue("appointmentSign") == 1) {
                throw new ApiError(400, "该检查已预约");
            }
            if ("1".equals(setting(server, item, "EA_is_charge", "0")) && item.getIntValue("feeStatus") == 0) {
                throw new ApiError(400, "请先缴费再预约");
            }
            book(server, item, call);
            item.put("appointmentSign", 1);
            item.put("appointmentRecordId", "AR" + System.nanoTime());
            item.put("appointedAt", System.currentTimeMillis());
            item.put("changeTimes", 0);
            item.put("signInSign", 0);
            return item;
        });
        server.route("auth/checkAppointment/changeAppointment", call -> {
            JSONObject item = item(server, call, "appointmentRecordId");
            if (item.getIntValue("feeStatus") == 0) {
                throw new ApiError(400, "未支付订单不能改约");
            }
            String limit = setting(server, item, "EA_reappt_adv_lim", "24");
            if (hoursToStart(item) < Long.parseLong(limit)) {
                throw new ApiError(400, "距检查时间" + limit + "小时内的预约不可更改");
            }
            String times = setting(server, item, "EA_update_Times", "2");
            if (item.getIntValue("changeTimes") >= Integer.parseInt(times)) {
                throw new ApiError(400, "每个预约最多可改约" + times + "次");
            }
            book(server, item, call);
            item.put("changeTimes", item.getIntValue("changeTimes") + 1);
            return item;
        });
        server.route("auth/checkAppointment/cancelAppointment", call -> {
            JSONObject item = item(server, call, "appointmentRecordId");
            String limit = setting(server, item, "EA_cxl_appt_ddl", "24");
            if (item.getIntValue("signInSign") == 1) {
                throw new ApiError(400, "已签到的预约不可取消");
            }
            if (hoursToStart(item) < Long.parseLong(limit)) {
                throw new ApiError(400, "距检查时间" + limit + "小时内的预约不可取消");
            }
            unbook(item);
            return item;
        });
        server.route("auth/checkAppointment/signIn", call -> {
            JSONObject item = item(server, call, "appointmentRecordId");
            if (item.getIntValue("signInSign") == 1) {
                throw new ApiError(400, "您已签到");
            }
            if (item.getIntValue("feeStatus") == 0) {
                throw new ApiError(400, "请先缴费再签到");
            }
            String limit = setting(server, item, "EA_checkin_adv_lim", "30");
            long toStart = time(item.getString("checkStartTime")) - System.currentTimeMillis();
            if (toStart > Long.parseLong(limit) * 60000) {
                throw new ApiError(400, "预约检查时间前" + limit + "分钟内才可以签到");
            }
            if (time(item.getString("checkEndTime")) < System.currentTimeMillis()) {
                throw new ApiError(400, "预约时段已过，请重新预约");
            }
            int serial = 1;
            for (JSONObject other : queue(server, item).toJavaList(JSONObject.class)) {
                serial = Math.max(serial, other.getIntValue("serialNumber") + 1);
            }
            item.put("signInSign", 1);
            item.put("serialNumber", serial);
            return item;
        });
        server.route("auth/checkAppointment/getQueueInfo", call -> {
            JSONObject item = item(server, call, "appointmentRecordId");
            if (item.getIntValue("signInSign") != 1) {
                throw new ApiError(400, "未签到，暂无排队信息");
            }
            int current = item.getIntValue("serialNumber");
            for (JSONObject other : queue(server, item).toJavaList(JSONObject.class)) {
                current = Math.min(current, other.getIntValue("serialNumber"));
            }
            JSONObject info = new JSONObject(true);
            info.put("serialNumber", String.valueOf(item.getIntValue("serialNumber")));
            info.put("currentNumber", String.valueOf(current));
            return info;
        });
    }

    private static final String FULL = "yyyy-MM-dd HH:mm:ss";
    private static final int DAYS = 7;

    /**
     * The items, with unpaid bookings whose pay time is up dropped back to unbooked.
     */
    private static JSONArray items(HospitalServer server) {
        JSONArray items = server.table("checkAppointmentItems");
        for (int i = 0; i < items.size(); i++) {
            JSONObject item = items.getJSONObject(i);
            if (item.getIntValue("appointmentSign") == 1 && item.getIntValue("feeStatus") == 0 && payDeadline(server, item) <= 0) {
                unbook(item);
            }
        }
        return items;
    }

    private static long payDeadline(HospitalServer server, JSONObject item) {
        return item.getLongValue("appointedAt") + Long.parseLong(setting(server, item, "EA_auto_cxl_lim", "30")) * 60000
                - System.currentTimeMillis();
    }

    private static boolean matches(JSONObject item, Call call, String key) {
        String value = call.param(key);
        return value == null || value.isEmpty() || value.equals(item.getString(key));
    }

    /**
     * The item named by the param, of one of the caller's patients.
     */
    private static JSONObject item(HospitalServer server, Call call, String key) throws ApiError {
        String value = call.require(key);
        for (Object o : items(server)) {
            JSONObject item = (JSONObject) o;
            if (value.equals(item.getString(key))) {
                for (Object c : server.table("contacts")) {
                    JSONObject contact = (JSONObject) c;
                    if (contact.getIntValue("uid") == call.user.getIntValue("id")
                            && item.getString("patientIdentityCardNumber").equals(contact.getString("idcard"))) {
                        return item;
                    }
                }
                throw new ApiError(403, "无权操作该检查预约");
            }
        }
        throw new ApiError(404, "未找到该检查预约");
    }

    private static String setting(HospitalServer server, JSONObject item, String key, String fallback) {
        for (Object o : server.table("sysParameters")) {
            JSONObject row = (JSONObject) o;
            if (key.equals(row.getString("parameterKey")) && item.getString("hospitalCode").equals(row.getString("hospitalCode"))
                    && row.getString("parameterValue") != null && !row.getString("parameterValue").isEmpty()) {
                return row.getString("parameterValue");
            }
        }
        return fallback;
    }

    /**
     * The daily periods of the item's check over the next days, with the places still free.
     */
    private static JSONArray freeTimes(HospitalServer server, JSONObject item) {
        JSONArray list = new JSONArray();
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        Calendar calendar = Calendar.getInstance();
        for (int d = 1; d <= DAYS; d++) {
            calendar.add(Calendar.DAY_OF_MONTH, 1);
            String date = day.format(calendar.getTime());
            for (Object o : server.table("checkAppointmentTimes")) {
                JSONObject period = (JSONObject) o;
                if (!period.getString("checkItemCode").equals(item.getString("checkItemCode"))) {
                    continue;
                }
                String start = date + " " + period.getString("startTime") + ":00";
                int booked = 0;
                for (Object b : server.table("checkAppointmentItems")) {
                    JSONObject other = (JSONObject) b;
                    if (other.getIntValue("appointmentSign") == 1 && start.equals(other.getString("checkStartTime"))
                            && other.getString("checkItemCode").equals(item.getString("checkItemCode"))) {
                        booked++;
                    }
                }
                JSONObject time = new JSONObject(true);
                time.put("timePeriod", date + " " + period.getString("startTime") + "-" + period.getString("endTime"));
                time.put("checkStartTime", start);
                time.put("checkEndTime", date + " " + period.getString("endTime") + ":00");
                time.put("remainingNumber", period.getIntValue("capacity") - booked);
                list.add(time);
            }
        }
        return list;
    }

    /**
     * Puts the item on the free time given by checkStartTime/checkEndTime.
     */
    private static void book(HospitalServer server, JSONObject item, Call call) throws ApiError {
        String start = call.require("checkStartTime");
        for (Object o : freeTimes(server, item)) {
            JSONObject time = (JSONObject) o;
            if (start.equals(time.getString("checkStartTime")) && time.getString("checkEndTime").equals(call.param("checkEndTime"))) {
                if (time.getIntValue("remainingNumber") <= 0) {
                    throw new ApiError(400, "该时段已约满，请选择其他时段");
                }
                item.put("checkStartTime", start);
                item.put("checkEndTime", time.getString("checkEndTime"));
                item.put("appointmentDateTime", start);
                item.put("timePeriod", time.getString("timePeriod"));
                return;
            }
        }
        throw new ApiError(400, "该时段不可预约");
    }

    private static void unbook(JSONObject item) {
        item.put("appointmentSign", 0);
        for (String key : new String[]{"appointmentRecordId", "appointedAt", "checkStartTime", "checkEndTime",
                "appointmentDateTime", "timePeriod", "signInSign", "serialNumber", "changeTimes"}) {
            item.remove(key);
        }
    }

    /**
     * The other signed-in bookings of the same check on the same day.
     */
    private static JSONArray queue(HospitalServer server, JSONObject item) {
        JSONArray queue = new JSONArray();
        for (Object o : server.table("checkAppointmentItems")) {
            JSONObject other = (JSONObject) o;
            if (other != item && other.getIntValue("signInSign") == 1
                    && other.getString("checkItemCode").equals(item.getString("checkItemCode"))
                    && other.getString("checkStartTime").substring(0, 10).equals(item.getString("checkStartTime").substring(0, 10))) {
                queue.add(other);
            }
        }
        return queue;
    }

    private static long hoursToStart(JSONObject item) {
        return (time(item.getString("checkStartTime")) - System.currentTimeMillis()) / 3600000;
    }

    private static long time(String dateTime) {
        try {
            return new SimpleDateFormat(FULL, Locale.CHINA).parse(dateTime).getTime();
        } catch (ParseException e) {
            throw new IllegalStateException(e);
        }
    }
}
