package com.dallavan.backend;

import com.alibaba.fastjson.JSONObject;
import com.dallavan.video_base.util.SignUtil;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Endpoints for video calls: a doctor's video meetings with the user ("videoMeetings":
 * connectStatus 0 calling, 1 joined, 8 refused, 9 cancelled by the doctor; joinUserId and joinToken
 * are the user's room identity and signature), looked up by meeting or the user's latest, and their
 * status set by the app; and the video gateway under /base-service/video/, which checks the signed
 * X-Hcp-* headers of its app ("videoApps") and answers the SDK's app key.
 */
class VideoEndpoints {

    static final String GATEWAY = "/base-service/video/";

    static void register(HospitalServer server) {
        server.route("auth/videoMeeting/queryInformation", call -> meeting(server, call.require("uid"), call.param("meetingId")));
        server.route("auth/videoMeeting/updateStatus", call -> {
            JSONObject meeting = meeting(server, call.require("uid"), call.require("meetingId"));
            if (meeting.getIntValue("connectStatus") == 9) {
                throw new ApiError(400, "医生已取消视频邀请");
            }
            meeting.put("connectStatus", Integer.parseInt(call.require("connectStatus")));
            return null;
        });
        server.route("video:meeting/getInitSDKInfo", call -> {
            JSONObject app = null;
            for (JSONObject row : server.table("videoApps").toJavaList(JSONObject.class)) {
                if (row.getString("appId").equals(call.header("X-Hcp-AppId"))) {
                    app = row;
                }
            }
            if (app == null) {
                throw new ApiError(401, "应用不存在");
            }
            JSONObject gwApp = JSONObject.parseObject(new String(Base64.getDecoder().decode(call.header("X-Hcp-GwApp")), StandardCharsets.UTF_8));
            String signBasic = "X-Hcp-AppId=" + app.getString("appId") + "&X-Hcp-Timestamp=" + call.header("X-Hcp-Timestamp")
                    + call.params.toJSONString() + app.getString("secret");
            if (!app.getString("spId").equals(gwApp.getString("spId")) || !SignUtil.sign(signBasic).toUpperCase().equals(call.header("X-Hcp-Sign"))) {
                throw new ApiError(401, "签名错误");
            }
            JSONObject info = new JSONObject(true);
            info.put("appKey", app.getString("appKey"));
            return info;
        });
    }

    /**
     * The user's meeting of that id, or the user's latest one when no id is given.
     */
    private static JSONObject meeting(HospitalServer server, String uid, String meetingId) throws ApiError {
        JSONObject found = null;
        for (Object row : server.table("videoMeetings")) {
            JSONObject meeting = (JSONObject) row;
            if (uid.equals(meeting.getString("userId")) && (meetingId == null || meetingId.equals(meeting.getString("meetingId")))) {
                found = meeting;
            }
        }
        if (found == null) {
            throw new ApiError(400, "暂无视频会议");
        }
        return found;
    }

    static void serve(HospitalServer server, HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(GATEWAY.length());
        HospitalServer.Handler handler = server.handler("video:" + path);
        JSONObject answer = new JSONObject(true);
        try {
            if (handler == null) {
                throw new ApiError(404, path + "不存在");
            }
            answer.put("data", handler.handle(new Call(path, exchange)));
            answer.put("code", 200);
            answer.put("msg", "成功");
        } catch (ApiError e) {
            answer.put("code", e.code);
            answer.put("msg", e.getMessage());
        }
        HospitalServer.sendJson(exchange, answer);
    }
}
