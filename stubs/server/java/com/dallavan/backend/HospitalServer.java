package com.dallavan.backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.dallavan.baselib.util.SignUtil;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

/**
 * Stand-in for the hospital backend. Answers the app's API under /base-service/api/ in the
 * envelope the app parses ({code: 200, data, msg}), checks the request sign and, on auth/ paths,
 * the token (-99 when not valid). State lives in memory, seeded from data.json beside this class.
 * Endpoints are routes (path -> Handler), registered by the *Endpoints classes.
 */
public class HospitalServer {

    public static final String API = "/base-service/api/";

    /**
     * Answers one call; what it returns becomes the envelope's data.
     */
    public interface Handler {
        Object handle(Call call) throws ApiError;
    }

    /**
     * An answer sent as it is (an image), not in the envelope.
     */
    public static class Raw {
        public final String contentType;
        public final byte[] bytes;

        public Raw(String contentType, byte[] bytes) {
            this.contentType = contentType;
            this.bytes = bytes;
        }
    }

    private static HospitalServer shared;

    public final JSONObject data;
    private final Map<String, Handler> routes = new HashMap<>();
    private final Map<String, JSONObject> sessions = new HashMap<>();
    /**
     * Tokens of sessions that a later login of the same user replaced.
     */
    private final Map<String, JSONObject> replacedSessions = new HashMap<>();
    private HttpServer server;

    /**
     * The one running server of the tests, on a free port, with hospital.host pointing at it.
     * UrlConfig reads hospital.host once, so tests share this server instead of starting their own.
     */
    public static synchronized HospitalServer shared() throws IOException {
        if (shared == null) {
            shared = new HospitalServer().start(0);
            System.setProperty("hospital.host", shared.getHost());
            System.setProperty("hlmodel.gateway", shared.getHost());
            System.setProperty("hlmodel.merchantGateway", shared.getHost());
        }
        return shared;
    }

    public HospitalServer() {
        try (InputStream in = HospitalServer.class.getResourceAsStream("data.json")) {
            data = JSON.parseObject(in, StandardCharsets.UTF_8, JSONObject.class, Feature.OrderedField);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        BaseEndpoints.register(this);
        CheckAppointEndpoints.register(this);
        OperationEndpoints.register(this);
        HospitalizationEndpoints.register(this);
        HealthCardEndpoints.register(this);
        VersionEndpoints.register(this);
        CommonEndpoints.register(this);
        NursingGatewayEndpoints.register(this);
        ShellEndpoints.register(this);
        AddressEndpoints.register(this);
        FamilyEndpoints.register(this);
        AppointEndpoints.register(this);
        PayEndpoints.register(this);
        AccountEndpoints.register(this);
        ReportEndpoints.register(this);
        IntelligentEndpoints.register(this);
        ReservationEndpoints.register(this);
        BlfyEndpoints.register(this);
        OutpatientPayEndpoints.register(this);
        FeesEndpoints.register(this);
        QueueEndpoints.register(this);
        RemoteServiceEndpoints.register(this);
        VideoEndpoints.register(this);
        ChatEndpoints.register(this);
        ShellScreensEndpoints.register(this);
    }

    public void route(String path, Handler handler) {
        routes.put(path, handler);
    }

    public Handler handler(String path) {
        return routes.get(path);
    }

    /**
     * Listens on 127.0.0.1:port (0 takes a free port, see getPort).
     */
    public HospitalServer start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::serve);
        server.start();
        return this;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /**
     * The value for the app's hospital.host setting.
     */
    public String getHost() {
        return "http://127.0.0.1:" + getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public JSONArray table(String name) {
        return data.getJSONArray(name);
    }

    /**
     * Starts a session for the user and returns its token.
     */
    public String openSession(JSONObject user) {
        String token = UUID.randomUUID().toString().replace("-", "");
        sessions.entrySet().removeIf(e -> {
            boolean same = e.getValue().getIntValue("id") == user.getIntValue("id");
            if (same) {
                replacedSessions.put(e.getKey(), e.getValue());
            }
            return same;
        });
        sessions.put(token, user);
        return token;
    }

    /**
     * Ends the session of the token (logout).
     */
    public void closeSession(String token) {
        sessions.remove(token);
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (path.endsWith(NursingGatewayEndpoints.PATH)) {
            NursingGatewayEndpoints.serve(this, exchange);
            return;
        }
        if (path.startsWith(VideoEndpoints.GATEWAY)) {
            VideoEndpoints.serve(this, exchange);
            return;
        }
        Handler handler = path.startsWith(API) ? routes.get(path.substring(API.length())) : null;
        if (handler == null) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        JSONObject answer = new JSONObject(true);
        try {
            Call call = new Call(path.substring(API.length()), exchange);
            if (call.header("sign") != null && !call.header("sign").equals(sign(call))) {
                throw new ApiError(-4, "校验不通过");
            }
            if (call.path.startsWith("auth/")) {
                String token = call.header("token") != null ? call.header("token") : call.param("token");
                call.user = token == null ? null : sessions.get(token);
                if (call.user == null && token != null && replacedSessions.containsKey(token)) {
                    throw new ApiError(-500, "您的账号已在其他设备登录");
                }
                // Header t=1 marks a call the app makes before login (the privacy text at start).
                if (call.user == null && !"1".equals(call.header("t"))) {
                    throw new ApiError(-99, "登录已失效，请重新登录");
                }
                if (call.user != null && call.user.getBooleanValue("mustModifyPwd") && !CommonEndpoints.PASSWORD_PATHS.contains(call.path)) {
                    throw new ApiError(-98, "您的密码需要修改");
                }
            }
            Object data = handler.handle(call);
            if (data instanceof Raw) {
                exchange.getResponseHeaders().set("Content-Type", ((Raw) data).contentType);
                exchange.sendResponseHeaders(200, ((Raw) data).bytes.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(((Raw) data).bytes);
                }
                return;
            }
            answer.put("code", 200);
            answer.put("data", data);
            answer.put("msg", call.msg != null ? call.msg : "成功");
        } catch (ApiError e) {
            answer.put("code", e.code);
            answer.put("msg", e.getMessage());
        }
        sendJson(exchange, answer);
    }

    /** Answers with the given JSON (status 200, as every gateway answers). */
    static void sendJson(HttpExchange exchange, JSONObject answer) throws IOException {
        byte[] body = answer.toJSONString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /**
     * The sign the app computes: the values of sn, token, utype, device, timestamp and the params,
     * in key order, joined (lists as JSON), through SignUtil.
     */
    private static String sign(Call call) {
        TreeMap<String, Object> values = new TreeMap<>();
        for (String name : new String[]{"sn", "token", "utype", "device", "timestamp"}) {
            values.put(name, call.header(name));
        }
        values.putAll(call.params);
        StringBuilder sb = new StringBuilder();
        for (Object value : values.values()) {
            if (value instanceof List) {
                sb.append(JSON.toJSONString(value));
            } else if (value != null) {
                sb.append(JSON.toJSON(value));
            }
        }
        return SignUtil.sign(sb.toString());
    }
}
