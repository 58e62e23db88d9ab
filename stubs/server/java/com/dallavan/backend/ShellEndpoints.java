package com.dallavan.backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Endpoints for the app shell at start: the signed version of a copywriting text, device
 * registration, banners (their images answered on this host, a placeholder each), the
 * pending-event messages, the system-message list, and a doctor's info for the follow-up page
 * (doctor and department ids are their codes here). Runtime state
 * lives on the user: "signatures" (code -> signed version) and "device" (the last registration);
 * a message's "read" flag is kept in the "messages" table.
 */
class ShellEndpoints {

    /**
     * The image served for each banner: one solid colour.
     */
    private static final byte[] PLACEHOLDER = placeholder();

    static void register(HospitalServer server) {
        server.route("auth/sysCopywriting/saveSignInformation", call -> {
            String code = call.require("code");
            String versionNo = call.require("versionNo");
            if ("1".equals(call.param("signFlag"))) {
                JSONObject signatures = call.user.getJSONObject("signatures");
                if (signatures == null) {
                    signatures = new JSONObject();
                    call.user.put("signatures", signatures);
                }
                signatures.put(code, versionNo);
            }
            return null;
        });
        server.route("auth/device", call -> {
            JSONObject device = new JSONObject(true);
            for (String name : new String[]{"channelId", "deviceId", "type", "devicename", "devicesysversion"}) {
                device.put(name, call.param(name));
            }
            call.require("deviceId");
            call.user.put("device", device);
            return null;
        });
        server.route("auth/banner/bannerList", call -> {
            String bannerType = call.require("bannerType");
            JSONArray list = new JSONArray();
            for (JSONObject row : server.table("banners").toJavaList(JSONObject.class)) {
                if (bannerType.equals(row.getString("bannerType"))) {
                    JSONObject banner = (JSONObject) row.clone();
                    banner.put("bannerUrl", server.getHost() + HospitalServer.API + row.getString("bannerUrl"));
                    list.add(banner);
                }
            }
            return list;
        });
        for (JSONObject row : server.table("banners").toJavaList(JSONObject.class)) {
            server.route(row.getString("bannerUrl"), call -> new HospitalServer.Raw("image/png", PLACEHOLDER));
        }
        server.route("auth/msg/getPendingEventMsgList", call -> {
            JSONArray list = new JSONArray();
            for (JSONObject row : server.table("messages").toJavaList(JSONObject.class)) {
                if (row.getIntValue("uid") == call.user.getIntValue("id") && row.getIntValue("event") == 1
                        && row.getIntValue("complete") == 0) {
                    list.add(row);
                }
            }
            return list;
        });
        server.route("auth/basDoctor/queryInfoById", call -> {
            String doctorCode = call.require("doctorCode");
            String deptCode = call.require("deptCode");
            for (JSONObject doctor : server.table("doctors").toJavaList(JSONObject.class)) {
                if (doctorCode.equals(doctor.getString("doctorCode")) && deptCode.equals(doctor.getString("departmentCode"))) {
                    JSONObject docInfo = new JSONObject(true);
                    docInfo.put("id", doctorCode);
                    docInfo.put("code", doctorCode);
                    docInfo.put("name", doctor.getString("doctorName"));
                    JSONObject deptInfo = new JSONObject(true);
                    deptInfo.put("id", deptCode);
                    deptInfo.put("code", deptCode);
                    JSONObject info = new JSONObject(true);
                    info.put("docInfo", docInfo);
                    info.put("deptInfo", deptInfo);
                    return info;
                }
            }
            throw new ApiError(400, "医生不存在");
        });
        server.route("auth/msg/list", call -> {
            String msgType = call.require("msgType");
            Map<String, JSONObject> kinds = new LinkedHashMap<>();
            for (JSONObject row : server.table("messages").toJavaList(JSONObject.class)) {
                if (row.getIntValue("uid") != call.user.getIntValue("id") || !msgType.equals(row.getString("msgType"))) {
                    continue;
                }
                JSONObject kind = kinds.get(row.getString("kinds"));
                if (kind == null) {
                    kind = new JSONObject(true);
                    kind.put("kinds", row.getString("kinds"));
                    kind.put("kindsText", row.getString("kindsText"));
                    kind.put("count", 0);
                    kinds.put(row.getString("kinds"), kind);
                }
                if (kind.getString("date") == null || row.getString("createDate").compareTo(kind.getString("date")) > 0) {
                    kind.put("msgTitle", row.getString("msgTitle"));
                    kind.put("content", row.getString("content"));
                    kind.put("date", row.getString("createDate"));
                }
                if (!row.getBooleanValue("read")) {
                    kind.put("count", kind.getIntValue("count") + 1);
                }
            }
            return new JSONArray(new java.util.ArrayList<>(kinds.values()));
        });
    }

    private static byte[] placeholder() {
        BufferedImage image = new BufferedImage(750, 300, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(0x3D8BD9));
        g.fillRect(0, 0, 750, 300);
        g.dispose();
        return CommonEndpoints.png(image);
    }

    /**
     * The copywriting row as the caller sees it: with the version the logged-in user signed.
     */
    static JSONObject withSignature(Call call, JSONObject row) {
        JSONObject text = new JSONObject(true);
        text.putAll(row);
        JSONObject signatures = call.user == null ? null : call.user.getJSONObject("signatures");
        if (signatures != null && signatures.containsKey(row.getString("code"))) {
            text.put("signVersionNo", signatures.getString(row.getString("code")));
        }
        return text;
    }
}
