/*
 * Turns scanned links into screen navigation. dispatch chooses by action: an empty action means a
 * doctor-home link, which goes to routeDoctorHome. The group-join action instead reads a JSON
 * "parameters" query value and opens the resulting group page in the web activity. For busType
 * "1", routeDoctorHome asks the server which doctor home to show, and handleResponse then opens
 * either the remote-service web page or the appointment doctor page. Both paths URL-decode the
 * whole link and split it with parseUri.
 */
package com.dallavan.hlwyy.pub.helper;

import android.text.TextUtils;

import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dallavan.baselib.util.ToastUtil;
import com.dallavan.common.util.ClickUtil;
import com.dallavan.common.util.h5url.H5PageUrls;
import com.dallavan.common.util.h5url.H5ServiceUrls;
import com.dallavan.http.HttpClient;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

public class SchemeHandler {
    private static String ACTION_SCAN_INTO_GROUP = "scanIntoGroup";

    /**
     * Any other non-empty action falls through both branches and is ignored.
     */
    public static void dispatch(String action, String uri) {
        if (TextUtils.isEmpty(action)) {
            routeDoctorHome(uri);
        } else if (ACTION_SCAN_INTO_GROUP.equals(action)) {
            // Decoding the whole link before splitting means percent-encoded '?', '&' and '='
            // inside it act as real separators.
            ParsedUri parsed = parseUri(URLDecoder.decode(uri));
            // When parsing the "parameters" value yields null, nothing is opened.
            JSONObject js = JSON.parseObject(parsed.params.get("parameters"));
            if (js != null) {
                String orgId = js.getString("orgId");
                String hospitalCode = js.getString("hospitalCode");
                String doctorId = js.getString("doctorId");
                String doctorCode = js.getString("doctorCode");
                String queryType = js.getString("queryType");
                // The five values are passed in this order; a key missing from the JSON arrives as
                // null.
                String h5url = H5ServiceUrls.getApplicationGroupUrl(
                        orgId, hospitalCode, doctorId, doctorCode, queryType);
                // 进入 web 页面
                ARouter.getInstance().build("/common/WebUriHandlerActivity")
                        .withString("url", h5url).navigation();
            }
        }
    }

    // 解析扫码链接，busType 为 1 时先请求接口，再决定进入哪个医生主页
    public static void routeDoctorHome(String uri) {
        ParsedUri parsed = parseUri(URLDecoder.decode(uri));
        JSONObject parameters = JSON.parseObject(parsed.params.get("parameters"));
        // Only busType "1" leads anywhere; a link with another busType, or none, is left
        // unhandled.
        if (parsed.params.containsKey("busType")) {
            String type = parsed.params.get("busType");
            switch (type) {
                case "1":   // 进入医生主页之前需请求接口
                    // Sends hospitalCode and doctorId taken from parameters. ClickUtil's
                    // schedulers are applied, then the body goes to handleResponse as a string and
                    // any failure goes to logError.
                    HttpClient.getInstance().url("auth/QRCode/getFirstShowDoctorHomePage")
                            .addParam("hospitalCode", parameters.getString("hospitalCode"))
                            .addParam("doctorId", parameters.getString("doctorId"))
                            .request()
                            .compose(ClickUtil.applySchedulers())
                            .subscribe(body -> handleResponse(parameters, (String) body), e -> logError(e));
                    break;
            }
        }
    }

    private static void handleResponse(JSONObject parameters, String body) throws Exception {
        JSONObject js = JSON.parseObject(body);
        // getIntValue gives 0 when "data" is absent, and 0 matches no case, so nothing opens.
        int state = js.getIntValue("data");
        switch (state) {
            // States 1 and 3 both open the doctor detail H5 page, built from doctorId and
            // departmentId, in the remote-service web activity.
            case 1:
            case 3:
                // 进入医生主页
                String h5url = H5PageUrls.getDoctorDetailUrl(
                        parameters.getString("doctorId"), parameters.getString("departmentId"));
                // 前往远程医疗模块的医生主页
                ARouter.getInstance().build("/remoteservice/RemoteServiceWebActivity")
                        .withString("url", h5url).navigation();
                break;
            // State 2 goes to the appointment module and passes the code fields, doctorCode and
            // departmentCode, rather than the IDs.
            case 2:
                // 前往预约模块的医生主页
                ARouter.getInstance().build("/appoint/DocHomeActivity")
                        .withString("docCode", parameters.getString("doctorCode"))
                        .withString("depCode", parameters.getString("departmentCode"))
                        .navigation();
                break;
        }
    }

    private static void logError(Throwable e) throws Exception {
        // Shows the throwable's message as a toast.
        ToastUtil.show(e.getMessage());
    }

    /**
     * For example, "a/b?x=1&y" yields path "a/b" and params {x:"1", y:""}; null or blank input
     * gives a null path and an empty map.
     */
    private static ParsedUri parseUri(String uri) {
        ParsedUri parsed = new ParsedUri();
        if (uri == null) return parsed;
        uri = uri.trim();
        if (uri.equals("")) return parsed;
        String[] pair = uri.split("\\?");
        parsed.path = pair[0];
        if (pair.length == 1) return parsed;
        String[] params = pair[1].split("&");
        // Replaces the default map only once a query part is known to exist.
        parsed.params = new HashMap<>();
        for (String param : params) {
            String[] item = param.split("=");
            parsed.params.put(item[0], item.length > 1 ? item[1] : "");
        }
        return parsed;
    }

    /**
     * params starts as an empty map, so callers can use get and containsKey even when parseUri
     * returned early.
     */
    public static class ParsedUri {
        public String path;
        public Map<String, String> params = new HashMap<>();
    }
}
