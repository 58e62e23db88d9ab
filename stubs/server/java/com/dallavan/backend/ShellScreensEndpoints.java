package com.dallavan.backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Endpoints for the shell's screens: the health-code page, a doctor's QR code, message
 * details (reading them marks them read), the avatar upload, privacy authorisation, message
 * preferences and logout. Runtime state lives on the user: "header" (avatar URL),
 * "authorizations" (code -> flag; unset, a signed text counts as authorised) and "msgPreference".
 */
class ShellScreensEndpoints {

    private static final String[] SWITCHES = {"globalSwitch", "systemSwitch", "internetTreat", "offlineService",
            "payInform", "orderRemind", "reportRemind", "msqInspect", "scrollRemind", "soundSwitch", "vibrateSwitch"};

    static void register(HospitalServer server) {
        server.route("auth/outLink/getEHealthCode", call -> {
            String idCard = call.require("idCard");
            for (JSONObject card : server.table("electronicHealthCards").toJavaList(JSONObject.class)) {
                if (idCard.equals(card.getString("idNo")) && "1".equals(card.getString("verifyState"))) {
                    // In this stub the health-code link always points at the reserved example
                    // domain, with only the card id changing, so it opens no real health-code
                    // page.
                    return "https://hospital.example/ehealth/#/code?ehealthCardId=" + card.getString("ehealthCardId");
                }
            }
            throw new ApiError(400, "未申领电子健康卡");
        });

        server.route("auth/QRCode/getFirstShowDoctorHomePage", call -> {
            String hospitalCode = call.require("hospitalCode");
            String doctorId = call.require("doctorId");
            boolean outpatient = false;
            boolean online = false;
            for (JSONObject doctor : server.table("doctors").toJavaList(JSONObject.class)) {
                if (hospitalCode.equals(doctor.getString("hospitalCode")) && doctorId.equals(doctor.getString("doctorCode"))) {
                    outpatient |= doctor.getIntValue("outpatientType") == 1;
                    online |= doctor.getIntValue("outpatientType") == 2;
                }
            }
            if (!outpatient && !online) {
                throw new ApiError(400, "医生不存在");
            }
            return outpatient && online ? 3 : online ? 1 : 2;
        });

        server.route("auth/msg/detail", call -> {
            String msgType = call.require("msgType");
            String kinds = call.require("kinds");
            int pageNo = Integer.parseInt(call.require("pageNo"));
            int pageSize = Integer.parseInt(call.require("pageSize"));
            List<JSONObject> rows = new ArrayList<>();
            JSONArray messages = server.table("messages");
            for (int i = 0; i < messages.size(); i++) {
                JSONObject row = messages.getJSONObject(i);
                if (row.getIntValue("uid") == call.user.getIntValue("id") && msgType.equals(row.getString("msgType"))
                        && kinds.equals(row.getString("kinds"))) {
                    rows.add(row);
                }
            }
            rows.sort((a, b) -> b.getString("createDate").compareTo(a.getString("createDate")));
            JSONArray page = new JSONArray();
            for (int i = (pageNo - 1) * pageSize; i < Math.min(rows.size(), pageNo * pageSize); i++) {
                rows.get(i).put("read", true);
                page.add(rows.get(i));
            }
            return page;
        });

        server.route("upload/header", call -> {
            String uid = call.require("uid");
            List<CommonEndpoints.Multipart.Part> files = CommonEndpoints.Multipart.files(call);
            if (files.isEmpty()) {
                throw new ApiError(400, "file不能为空");
            }
            JSONArray users = server.table("users");
            for (int i = 0; i < users.size(); i++) {
                if (uid.equals(users.getJSONObject(i).getString("id"))) {
                    String name = UUID.randomUUID().toString().replace("-", "") + ".jpg";
                    server.data.getJSONObject("uploads").put(name, files.get(0).bytes);
                    String url = server.getHost() + HospitalServer.API + "upload/file?name=" + name;
                    users.getJSONObject(i).put("header", url);
                    return url;
                }
            }
            throw new ApiError(400, "用户不存在");
        });

        server.route("auth/sysCopywriting/getAuthorizationInfo", call -> {
            JSONArray codes = JSONArray.parseArray(call.require("codeList"));
            JSONObject authorizations = call.user.getJSONObject("authorizations");
            JSONObject signatures = call.user.getJSONObject("signatures");
            JSONArray list = new JSONArray();
            for (JSONObject row : server.table("sysCopywritings").toJavaList(JSONObject.class)) {
                String code = row.getString("code");
                if (!codes.contains(code) || !call.user.getString("hospitalCode").equals(row.getString("hospitalCode"))) {
                    continue;
                }
                JSONObject status = new JSONObject(true);
                status.put("code", code);
                status.put("versionNo", row.getString("versionNo"));
                if (authorizations != null && authorizations.containsKey(code)) {
                    status.put("authorizationFlag", authorizations.getString(code));
                } else {
                    status.put("authorizationFlag", signatures != null && signatures.containsKey(code) ? "1" : "0");
                }
                list.add(status);
            }
            return list;
        });
        server.route("auth/sysCopywriting/updateAuthorization", call -> {
            String code = call.require("code");
            String flag = call.require("authorizationFlag");
            if (!"0".equals(flag) && !"1".equals(flag)) {
                throw new ApiError(400, "authorizationFlag无效");
            }
            JSONObject authorizations = call.user.getJSONObject("authorizations");
            if (authorizations == null) {
                authorizations = new JSONObject();
                call.user.put("authorizations", authorizations);
            }
            authorizations.put(code, flag);
            return flag;
        });

        server.route("auth/msgPreferenceManage/queryUserPreference", call -> {
            if (!call.user.getString("id").equals(call.require("userId"))) {
                throw new ApiError(400, "用户不匹配");
            }
            return preference(call.user);
        });
        server.route("auth/msgPreferenceManage/updateUserPreference", call -> {
            JSONObject preference = preference(call.user);
            if (!preference.getString("preferenceId").equals(call.require("preferenceId"))) {
                throw new ApiError(400, "偏好设置不存在");
            }
            for (String name : SWITCHES) {
                preference.put(name, "0".equals(call.require(name)) ? 0 : 1);
            }
            return preference;
        });

        server.route("auth/ainfo/logout", call -> {
            server.closeSession(call.header("token") != null ? call.header("token") : call.param("token"));
            return null;
        });
    }

    /**
     * The user's message preferences, all on until first changed.
     */
    private static JSONObject preference(JSONObject user) {
        JSONObject preference = user.getJSONObject("msgPreference");
        if (preference == null) {
            preference = new JSONObject(true);
            preference.put("preferenceId", user.getIntValue("id"));
            preference.put("userId", user.getIntValue("id"));
            preference.put("userType", 1);
            for (String name : SWITCHES) {
                preference.put(name, 1);
            }
            user.put("msgPreference", preference);
        }
        return preference;
    }
}
