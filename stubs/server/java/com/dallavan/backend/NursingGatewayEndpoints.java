package com.dallavan.backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;

/**
 * Endpoints for the nursing module's gateway (com.dramevan.hlmodel): a POST to
 * .../*.jsonRequest whose X-Service-Id and X-Service-Method headers name the service method and
 * whose JSON array body holds its arguments; it answers {code, body} (or {code, msg}). The
 * merchants are the table "nursingMerchants", each with its home page per portal type.
 */
class NursingGatewayEndpoints {

    static final String PATH = "/*.jsonRequest";
    private static final String ROUTE = "gateway:";

    static void register(HospitalServer server) {
        server.route(ROUTE + "cloud_wxap.externalService.getHomeIndex", call -> {
            JSONObject args = call.args.getJSONObject(0);
            JSONObject merchant = merchant(server, args.getString("tenantCode"));
            String url = merchant.getJSONObject("homeIndex").getString(args.getString("portalType"));
            if (url == null) {
                throw new ApiError(400, "portalType不支持");
            }
            JSONObject body = new JSONObject(true);
            body.put("redirectUrl", url);
            return body;
        });
        server.route(ROUTE + "cloud_wxap.merchantInfoService.listMerchant", call -> {
            JSONArray list = new JSONArray();
            for (JSONObject row : server.table("nursingMerchants").toJavaList(JSONObject.class)) {
                JSONObject item = new JSONObject(true);
                item.put("id", row.get("id"));
                item.put("name", row.get("name"));
                item.put("merchantCode", row.get("merchantCode"));
                list.add(item);
            }
            return list;
        });
    }

    private static JSONObject merchant(HospitalServer server, String merchantCode) throws ApiError {
        for (JSONObject row : server.table("nursingMerchants").toJavaList(JSONObject.class)) {
            if (row.getString("merchantCode").equals(merchantCode)) {
                return row;
            }
        }
        throw new ApiError(404, "商户" + merchantCode + "不存在");
    }

    static void serve(HospitalServer server, HttpExchange exchange) throws IOException {
        String service = exchange.getRequestHeaders().getFirst("X-Service-Id") + "."
                + exchange.getRequestHeaders().getFirst("X-Service-Method");
        HospitalServer.Handler handler = server.handler(ROUTE + service);
        JSONObject answer = new JSONObject(true);
        try {
            if (handler == null) {
                throw new ApiError(404, "服务" + service + "不存在");
            }
            answer.put("body", handler.handle(new Call(PATH, exchange)));
            answer.put("code", 200);
        } catch (ApiError e) {
            answer.put("code", e.code);
            answer.put("msg", e.getMessage());
        }
        HospitalServer.sendJson(exchange, answer);
    }
}
