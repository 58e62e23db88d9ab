package com.dramevan.hlmodel.jsbridge;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebView;
import android.widget.Toast;

import com.dallavan.baselib.utils.AppInfo;
import com.dramevan.hlmodel.bsincp.BridgeApi;
import com.dramevan.hlmodel.bsincp.BSINCPManager;
import com.dramevan.hlmodel.d.RequestParams;
import com.dramevan.hlmodel.view.ResultCallback;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * webview shouldOverrideUrlLoading 回调中统一处理 URL scheme
 */
public class UrlSchemeHandler {

    /**
     * Lets the WebView host supply its own handling for URLs this class does not consume. Whatever
     * runDefault returns becomes the return value of shouldOverrideUrl, so true means the URL is
     * intercepted and false lets the WebView load it.
     */
    public interface DefaultAction {
        boolean runDefault();
    }

    /**
     * web容器重写shouldOverrideUrlLoading的判断方法
     *
     * @return true 拦截，false跳转
     */
    public static boolean shouldOverrideUrl(final Activity activity, final WebView webView, String url, DefaultAction defaultAction) {
        // Every intercepted URL is logged only outside the production environment, and the
        // merchant code serves as the log tag.
        if (!BSINCPManager.getInstance(activity).isProductionEnv()) {
            Log.i(BSINCPManager.getInstance(activity).getMerchantCode(), "shouldOverrideUrlLoading:" + url);
        }
        // These version guards pass on every device at API level 3 or higher, so the query string
        // is always extracted and parsed. If a guard ever failed, queryParams would stay an empty
        // map and every lookup below would return null.
        String encodeParams = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.CUPCAKE) {
            encodeParams = JsCallbackHelper.getQueryString(url);
        }
        // queryParams starts as an empty map, so the lookups below never run against a null map
        // even when parsing is skipped.
        Map<String, String> queryParams = new HashMap<>();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.CUPCAKE) {
            queryParams = JsCallbackHelper.parseQueryParams(encodeParams);
        }
        // Only the scheme and path prefix are matched case-insensitively. Parameter names are
        // looked up in queryParams, which is parsed from the original url, so keys such as cardNo
        // and needSign stay case-sensitive. The url must not be null, because toLowerCase is
        // called on it directly.
        String urlLower = url.toLowerCase();
        // callbackId is read once here and captured by every async handler below, which is why it
        // is final. It is null when the page sends no callback parameter.
        final String callbackId = queryParams.get("callback");

        // 这些接口必须带 callback
        if (urlLower.startsWith("dallavan://common/login")
                || urlLower.startsWith("dallavan://patient/chooser")
                || urlLower.startsWith("dallavan://address/chooser")
                || urlLower.startsWith("dallavan://common/location")
                || urlLower.startsWith("dallavan://common/userinfo")
                || urlLower.startsWith("dallavan://common/querypatient")) {
            // For these six actions, a missing or empty callback stops processing. A 500 reply
            // goes out with that same empty id, and the URL is consumed without reaching any
            // bridge method.
            if (TextUtils.isEmpty(callbackId)) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.CUPCAKE) {
                    JsCallbackHelper.sendResponse(activity, callbackId, "{'code':500,'msg':'callback不能为空'}", webView);
                }
                return true;
            }

        }

        // Login, userinfo, querypatient and signinfo all read timestamp, openid and sign and pass
        // them, with the callback id and the WebView, to verifySign. Only a true result lets the
        // bridge call go ahead.
        if (urlLower.startsWith("dallavan://common/login")) {
            String timestamp = queryParams.get("timestamp");
            String openid = queryParams.get("openid");
            String sign = queryParams.get("sign");
            // 校验接口签名合法性
            boolean isValidCall = JsCallbackHelper.verifySign(activity, callbackId, timestamp, openid, sign, webView);
            if (isValidCall) {
                // Both flags default to true, and only the exact string "0" turns one off. For
                // example, needSign=0 gives false, while a missing needSign or needSign=false both
                // give true.
                boolean needSign = !"0".equals(queryParams.get("needSign"));
                boolean needAuth = !"0".equals(queryParams.get("needAuth"));
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.CUPCAKE) {
                    // The bridge reports back through onResult, possibly later. The anonymous
                    // class keeps activity, callbackId and webView, so the reply reaches the page
                    // that asked.
                    BSINCPManager.getInstance(activity).getBridge().login(activity, new BridgeApi.ResultCallback() {
                        @Override
                        public void onResult(RequestParams result) {
                            // A null result, or any code other than -1 or 200, sends no reply to
                            // the page.
                            if (result != null) {
                                if ("-1".equals(result.code)) {
                                    JsCallbackHelper.sendResponse(activity, callbackId, "{'code':-1,'msg':'取消登录，其他失败'}", webView);
                                } else if ("200".equals(result.code)) {
                                    try {
                                        JSONObject jsonResponse = new JSONObject();
                                        jsonResponse.put("code", 200);
                                        jsonResponse.put("msg", "success");
                                        // mapToJson turns the string map in result.data into a
                                        // nested JSON object. If that call or any put throws, the
                                        // catch below answers with the same message as a cancelled
                                        // login.
                                        jsonResponse.put("result", JsCallbackHelper.mapToJson(result.data));
                                        JsCallbackHelper.sendResponse(activity, callbackId, jsonResponse.toString(), webView);
                                    } catch (Exception e) {
                                        JsCallbackHelper.sendResponse(activity, callbackId, "{'code':-1,'msg':'取消登录，其他失败'}", webView);
                                    }
                                }
                            }
                        }
                    }, needAuth, needSign);
                }
            } else {
                // When the signature check fails, the user sees a long toast and the page still
                // gets a -1 reply, so the JavaScript side is not left waiting on this path.
                Toast.makeText(activity, "登录接口参数校验失败", Toast.LENGTH_LONG).show();
                JsCallbackHelper.sendResponse(activity, callbackId, "{'code':-1,'msg':'取消登录，其他失败'}", webView);
            }
            return true;
        }

        // The patient chooser needs no signature. A -1 code becomes a cancelled reply, 200 wraps
        // the returned map under result, and any other code sends nothing.
        if (urlLower.startsWith("dallavan://patient/chooser")) {
            BSINCPManager.getInstance(activity).getBridge().choosePatient(activity, new BridgeApi.ResultCallback() {
                @Override
                public void onResult(RequestParams params) {
                    if ("-1".equals(params.code)) {
                        JsCallbackHelper.sendResponse(activity, callbackId, "{'code':-1,'msg':'已取消'}", webView);
                    } else if ("200".equals(params.code)) {
                        try {
                            JSONObject jsonResponse = new JSONObject();
                            jsonResponse.put("code", 200);
                            jsonResponse.put("msg", "success");
                            jsonResponse.put("result", JsCallbackHelper.mapToJson(params.data));
                            JsCallbackHelper.sendResponse(activity, callbackId, jsonResponse.toString(), webView);
                        } catch (Exception e) {
                            JsCallbackHelper.sendResponse(activity, callbackId, "{'code':-1,'msg':'已取消'}", webView);
                        }
                    }
                }
            });
            return true;
        }

        // Same reply mapping as the patient chooser; only the bridge method differs.
        if (urlLower.startsWith("dallavan://address/chooser")) {
            BSINCPManager.getInstance(activity).getBridge().chooseAddress(activity, new BridgeApi.ResultCallback() {
                @Override
                public void onResult(RequestParams params) {
                    if ("-1".equals(params.code)) {
                        JsCallbackHelper.sendResponse(activity, callbackId, "{'code':-1,'msg':'已取消'}", webView);
                    } else if ("200".equals(params.code)) {
                        try {
                            JSONObject jsonResponse = new JSONObject();
                            jsonResponse.put("code", 200);
                            jsonResponse.put("msg", "success");
                            jsonResponse.put("result", JsCallbackHelper.mapToJson(params.data));
                            JsCallbackHelper.sendResponse(activity, callbackId, jsonResponse.toString(), webView);
                        } catch (Exception e) {
                            JsCallbackHelper.sendResponse(activity, callbackId, "{'code':-1,'msg':'已取消'}", webView);
                        }
                    }
                }
            });
            return true;
        }

        // Location handles three codes: -1 for cancel or refused permission, 500 for a failed fix,
        // and 200 for success. Any other code sends nothing.
        if (urlLower.startsWith("dallavan://common/location")) {
            BSINCPManager.getInstance(activity).getBridge().locate(activity, new BridgeApi.ResultCallback() {
                @Override
                public void onResult(RequestParams params) {
                    if ("-1".equals(params.code)) {
                        JsCallbackHelper.sendResponse(activity, callbackId, "{'code':-1,'msg':'取消(拒绝授权)定位，其他失败'}", webView);
                    } else if ("500".equals(params.code)) {
                        JsCallbackHelper.sendResponse(activity, callbackId, "{'code':500,'msg':'定位失败'}", webView);
                    } else if ("200".equals(params.code)) {
                        try {
                            JSONObject jsonResponse = new JSONObject();
                            jsonResponse.put("code", 200);
                            jsonResponse.put("msg", "success");
                            // The success payload is built by hand instead of with mapToJson, so
                            // it has a fixed shape. latitude and longitude sit at the top level
                            // and are repeated inside a one-element geomarks array together with
                            // the address parts. Android's JSONObject.put removes a key whose
                            // value is null, so any field missing from params.data is simply left
                            // out.
                            JSONObject location = new JSONObject();
                            // If params.data is null, the first get throws a NullPointerException,
                            // and the catch below turns it into the -1 reply.
                            Map<String, String> entries = params.data;
                            location.put("latitude", entries.get("latitude"));
                            location.put("longitude", entries.get("longitude"));
                            JSONArray geomarks = new JSONArray();
                            JSONObject geomark = new JSONObject();
                            geomark.put("latitude", entries.get("latitude"));
                            geomark.put("longitude", entries.get("longitude"));
                            geomark.put("country", entries.get("country"));
                            geomark.put("administrativeArea", entries.get("administrativeArea"));
                            geomark.put("street", entries.get("street"));
                            geomark.put("city", entries.get("city"));
                            geomark.put("district", entries.get("district"));
                            geomark.put("address", entries.get("address"));
                            geomarks.put(geomark);
                            location.put("geomarks", geomarks);
                            jsonResponse.put("result", location);
                            JsCallbackHelper.sendResponse(activity, callbackId, jsonResponse.toString(), webView);
                        } catch (Exception e) {
                            JsCallbackHelper.sendResponse(activity, callbackId, "{'code':-1,'msg':'取消(拒绝授权)定位，其他失败'}", webView);
                        }
                    }
                }
            });
            return true;
        }

        // Unlike login, the user-info reply forwards whatever code the bridge returned, as a
        // string, and always includes result.
        if (urlLower.startsWith("dallavan://common/userinfo")) {
            String timestamp = queryParams.get("timestamp");
            String openid = queryParams.get("openid");
            String sign = queryParams.get("sign");
            // 校验接口签名合法性
            boolean isValidCall = JsCallbackHelper.verifySign(activity, callbackId, timestamp, openid, sign, webView);
            if (isValidCall) {
                boolean needSign = !"0".equals(queryParams.get("needSign"));
                boolean needAuth = !"0".equals(queryParams.get("needAuth"));
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.CUPCAKE) {
                    BSINCPManager.getInstance(activity).getBridge().getUserInfo(activity, new BridgeApi.ResultCallback() {
                        @Override
                        public void onResult(RequestParams result) {
                            try {
                                JSONObject jsonResponse = new JSONObject();
                                // A message is added only for 401, 402, 403 and 200. Any other
                                // code is sent with code and result but no msg.
                                jsonResponse.put("code", result.code);
                                if ("401".equals(result.code)) {
                                    jsonResponse.put("msg", "用户未登录");
                                } else if ("402".equals(result.code)) {
                                    jsonResponse.put("msg", "用户未完善信息");
                                } else if ("403".equals(result.code)) {
                                    jsonResponse.put("msg", "未实名认证");
                                } else if ("200".equals(result.code)) {
                                    jsonResponse.put("msg", "success");
                                }
                                jsonResponse.put("result", JsCallbackHelper.mapToJson(result.data));
                                JsCallbackHelper.sendResponse(activity, callbackId, jsonResponse.toString(), webView);
                            } catch (Exception e) {
                                // Any failure while building the reply, including a null result,
                                // is reported as code 404 with a parse-error message.
                                JsCallbackHelper.sendResponse(activity, callbackId, "{'code':404,'msg':'解析错误'}", webView);
                            }
                        }
                    }, needAuth, needSign);
                }
            } else {
                Toast.makeText(activity, "查询用户信息参数校验失败", Toast.LENGTH_LONG).show();
                JsCallbackHelper.sendResponse(activity, callbackId, "{'code':-1,'msg':'参数校验失败'}", webView);
            }
            return true;
        }

        if (urlLower.startsWith("dallavan://common/querypatient")) {
            String cardNo = queryParams.get("cardNo");
            String cardType = queryParams.get("cardType");
            String timestamp = queryParams.get("timestamp");
            String openid = queryParams.get("openid");
            String sign = queryParams.get("sign");
            // The signature is checked before the emptiness test on timestamp, openid, sign,
            // cardNo and cardType. A call can therefore pass verifySign and still be rejected
            // below with a 500 reply.
            boolean isValidCall = JsCallbackHelper.verifySign(activity, callbackId, timestamp, openid, sign, webView);
            if (isValidCall) {
                if (TextUtils.isEmpty(timestamp) ||
                        TextUtils.isEmpty(openid) ||
                        TextUtils.isEmpty(sign) ||
                        TextUtils.isEmpty(cardNo) ||
                        TextUtils.isEmpty(cardType)) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.CUPCAKE) {
                        JsCallbackHelper.sendResponse(activity, callbackId, "{'code':500,'msg':'参数timestamp，openid,sign，cardNo，cardType不为空，请确认'}", webView);
                    }
                    return true;
                }
                // The bridge is called only once all five fields are non-empty.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.CUPCAKE) {
                    // cardType and cardNo come after the callback as the last two arguments. Codes
                    // -1 and 404 both map to the same not-found-or-cancelled reply, and other
                    // codes send nothing.
                    BSINCPManager.getInstance(activity).getBridge().queryPatient(activity, new BridgeApi.ResultCallback() {
                        @Override
                        public void onResult(RequestParams params) {
                            if ("-1".equals(params.code) || "404".equals(params.code)) {
                                JsCallbackHelper.sendResponse(activity, callbackId, "{'code':-1,'msg':'患者不存在或取消'}", webView);
                            } else if ("200".equals(params.code)) {
                                try {
                                    JSONObject jsonResponse = new JSONObject();
                                    jsonResponse.put("code", 200);
                                    jsonResponse.put("msg", "success");
                                    jsonResponse.put("result", JsCallbackHelper.mapToJson(params.data));
                                    JsCallbackHelper.sendResponse(activity, callbackId, jsonResponse.toString(), webView);
                                } catch (Exception e) {
                                    JsCallbackHelper.sendResponse(activity, callbackId, "{'code':-1,'msg':'患者不存在或取消'}", webView);
                                }
                            }
                        }
                    }, cardType, cardNo);
                }
                return  true;
            } else {
                Toast.makeText(activity, "查询患者参数校验失败", Toast.LENGTH_LONG).show();
                JsCallbackHelper.sendResponse(activity, callbackId, "{'code':-1,'msg':'参数校验失败'}", webView);
                // 校验失败后仍交给默认处理
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.CUPCAKE) {
                    return defaultAction.runDefault();
                }
                return  true;
            }
        }

        // The app version and the map list are answered at once from local data. No callback is
        // required for them, so callbackId may be null here and is passed to sendResponse
        // unchanged.
        if (urlLower.startsWith("dallavan://common/getappversion")) {
            sendAppVersion(activity, new ResultCallback() {
                @Override
                public void onResult(String value) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.CUPCAKE) {
                        JsCallbackHelper.sendResponse(activity, callbackId, value, webView);
                    }
                }
            });
            return true;
        }

        // toauth and tosigndoctor take the same four patient fields and share one reply mapping:
        // 404 becomes a not-found message, 200 wraps params.data, and other codes send nothing.
        // Absent parameters reach the bridge as null.
        if (urlLower.startsWith("dallavan://patient/toauth")) {
            String cardNo = queryParams.get("cardNo");
            String cardType = queryParams.get("cardType");
            String mpiId = queryParams.get("mpiId");
            String personName = queryParams.get("personName");
            BSINCPManager.getInstance(activity).getBridge().toAuth(activity, cardType, cardNo, mpiId, personName, new BridgeApi.ResultCallback() {
                @Override
                public void onResult(RequestParams params) {
                    if ("404".equals(params.code)) {
                        JsCallbackHelper.sendResponse(activity, callbackId, "{'code':404,'msg':':患者不存在，其他失败'}", webView);
                    } else if ("200".equals(params.code)) {
                        try {
                            JSONObject jsonResponse = new JSONObject();
                            jsonResponse.put("code", 200);
                            jsonResponse.put("msg", "success");
                            jsonResponse.put("result", JsCallbackHelper.mapToJson(params.data));
                            JsCallbackHelper.sendResponse(activity, callbackId, jsonResponse.toString(), webView);
                        } catch (Exception e) {
                            JsCallbackHelper.sendResponse(activity, callbackId, "{'code':404,'msg':':患者不存在，其他失败'}", webView);
                        }
                    }
                }
            });
            return true;
        }

        if (urlLower.startsWith("dallavan://patient/tosigndoctor")) {
            String cardNo = queryParams.get("cardNo");
            String cardType = queryParams.get("cardType");
            String mpiId = queryParams.get("mpiId");
            String personName = queryParams.get("personName");
            BSINCPManager.getInstance(activity).getBridge().toSignDoctor(activity, cardType, cardNo, mpiId, personName, new BridgeApi.ResultCallback() {
                @Override
                public void onResult(RequestParams params) {
                    if ("404".equals(params.code)) {
                        JsCallbackHelper.sendResponse(activity, callbackId, "{'code':404,'msg':':患者不存在，其他失败'}", webView);
                    } else if ("200".equals(params.code)) {
                        try {
                            JSONObject jsonResponse = new JSONObject();
                            jsonResponse.put("code", 200);
                            jsonResponse.put("msg", "success");
                            jsonResponse.put("result", JsCallbackHelper.mapToJson(params.data));
                            JsCallbackHelper.sendResponse(activity, callbackId, jsonResponse.toString(), webView);
                        } catch (Exception e) {
                            JsCallbackHelper.sendResponse(activity, callbackId, "{'code':404,'msg':':患者不存在，其他失败'}", webView);
                        }
                    }
                }
            });
            return true;
        }

        // Only cardNo, cardType and phoneNo are required; personName may be missing. The page gets
        // a reply only when a required field is empty, because the bridge callback below does
        // nothing.
        if (urlLower.startsWith("dallavan://patient/view/phr")) {
            String pname = queryParams.get("personName");
            String cardNo = queryParams.get("cardNo");
            String cardType = queryParams.get("cardType");
            String phoneNo = queryParams.get("phoneNo");
            String sex = queryParams.get("sex");
            String dob = queryParams.get("dob");
            if (TextUtils.isEmpty(cardNo) || TextUtils.isEmpty(cardType) || TextUtils.isEmpty(phoneNo)) {
                JsCallbackHelper.sendResponse(activity, callbackId, "{'code':500,'msg':'cardNo,cardType,phoneNo参数不全'}", webView);
                return true;
            }
            // cardNo comes before cardType here, the reverse of the other bridge calls in this
            // class that take both.
            BSINCPManager.getInstance(activity).getBridge().viewPhr(activity, cardNo, cardType, pname, phoneNo, new BridgeApi.ResultCallback() {
                @Override
                public void onResult(RequestParams params) {

                }
            });
            return  true;
        }

        // The reply lists the installed map apps; sendMapList builds its shape.
        if (urlLower.startsWith("dallavan://common/maplist")) {
            sendMapList(activity, new ResultCallback() {
                @Override
                public void onResult(String value) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.CUPCAKE) {
                        JsCallbackHelper.sendResponse(activity, callbackId, value, webView);
                    }
                }
            });
            return true;
        }

        // 小程序支付
        if (urlLower.startsWith("dallavan://common/wx/minipropay")) {
            // miniProAppid and miniprogramType are required, and path may be empty. The bridge
            // result becomes one of two outcomes: 200 is success, and every other code, including
            // a null one, is failure.
            String miniProAppid = queryParams.get("miniProAppid");
            String path = queryParams.get("path");
            String miniprogramType = queryParams.get("miniprogramType");
            if (TextUtils.isEmpty(miniProAppid) || TextUtils.isEmpty(miniprogramType)) {
                JsCallbackHelper.sendResponse(activity, callbackId, "{'code':500,'msg':'miniProAppid,miniprogramType参数不全'}", webView);
                return true;
            }
            BSINCPManager.getInstance(activity).getBridge().launchMiniProgramPay(activity, miniProAppid, path, miniprogramType, new BridgeApi.ResultCallback() {
                @Override
                public void onResult(RequestParams params) {
                    if ("200".equals(params.code)) {
                        JsCallbackHelper.sendResponse(activity, callbackId, "{'code':200,'msg':':成功'}", webView);
                    } else {
                        JsCallbackHelper.sendResponse(activity, callbackId, "{'code':-1,'msg':':失败'}", webView);
                    }
                }
            });
            return true;
        }

        // The signature is checked first, then cardType and cardNo are required; mpiId may be
        // absent and is passed as null.
        if (urlLower.startsWith("dallavan://patient/signinfo")) {
            String cardNo = queryParams.get("cardNo");
            String cardType = queryParams.get("cardType");
            String mpiId = queryParams.get("mpiId");
            String timestamp = queryParams.get("timestamp");
            String openid = queryParams.get("openid");
            String sign = queryParams.get("sign");
            // 校验接口签名合法性
            boolean isValidCall = JsCallbackHelper.verifySign(activity, callbackId, timestamp, openid, sign, webView);
            if (isValidCall) {
                if (TextUtils.isEmpty(cardType) || TextUtils.isEmpty(cardNo)) {
                    JsCallbackHelper.sendResponse(activity, callbackId, "{'code':500,'msg':'患者端获取签约信息接口参数不全'}", webView);
                    return true;
                }
                BSINCPManager.getInstance(activity).getBridge().getSignInfo(activity, cardType, cardNo, mpiId, new BridgeApi.ResultCallback() {
                    @Override
                    public void onResult(RequestParams params) {
                        if ("200".equals(params.code)) {
                            try {
                                JSONObject jsonResponse = new JSONObject();
                                jsonResponse.put("code", 200);
                                jsonResponse.put("msg", "success");
                                jsonResponse.put("result", JsCallbackHelper.mapToJson(params.data));
                                JsCallbackHelper.sendResponse(activity, callbackId, jsonResponse.toString(), webView);
                            } catch (Exception e) {
                                JsCallbackHelper.sendResponse(activity, callbackId, "{'code':400,'msg':'JSON解析出错'}", webView);
                            }
                        } else {
                            // For any non-200 code, the bridge's own code and msg are forwarded. A
                            // null msg is left out of the object, because put removes null values.
                            try {
                                JSONObject jsonResponse = new JSONObject();
                                jsonResponse.put("code", params.code);
                                jsonResponse.put("msg", params.msg);
                                JsCallbackHelper.sendResponse(activity, callbackId, jsonResponse.toString(), webView);
                            } catch (Exception e) {
                                JsCallbackHelper.sendResponse(activity, callbackId, "{'code':400,'msg':'JSON解析出错'}", webView);
                            }
                        }
                    }
                });
            } else {
                Toast.makeText(activity, "患者端获取签约信息接口校验失败", Toast.LENGTH_LONG).show();
                JsCallbackHelper.sendResponse(activity, callbackId, "{'code':400,'msg':'患者端获取签约信息接口校验失败'}", webView);
            }
            return true;
        }

        // Consult queue, consult, video consult, consult message and user cache share one reply
        // pattern. A 200 code wraps params.data under result, any other code forwards the bridge's
        // code and msg, and a JSON error falls back to a code 400 reply.
        if (urlLower.startsWith("dallavan://patient/toconsultqueue")) {
            final String token = queryParams.get("token");
            final String consultId = queryParams.get("consultId");
            final String tenantCode = queryParams.get("tenantCode");
            BSINCPManager.getInstance(activity).getBridge().toConsultQueue(activity, token, tenantCode, consultId, new BridgeApi.ResultCallback() {
                @Override
                public void onResult(RequestParams params) {
                    if ("200".equals(params.code)) {
                        try {
                            JSONObject jsonResponse = new JSONObject();
                            jsonResponse.put("code", 200);
                            jsonResponse.put("msg", "success");
                            jsonResponse.put("result", JsCallbackHelper.mapToJson(params.data));
                            JsCallbackHelper.sendResponse(activity, callbackId, jsonResponse.toString(), webView);
                        } catch (Exception e) {
                            JsCallbackHelper.sendResponse(activity, callbackId, "{'code':400,'msg':'JSON解析出错'}", webView);
                        }
                    } else {
                        // This branch catches only JSONException, while the success branch above
                        // catches any Exception.
                        JSONObject jsonResponse = new JSONObject();
                        try {
                            jsonResponse.put("code", params.code);
                            jsonResponse.put("msg", params.msg);
                            JsCallbackHelper.sendResponse(activity, callbackId, jsonResponse.toString(), webView);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            JsCallbackHelper.sendResponse(activity, callbackId, "{'code':400,'msg':'调起出错'}", webView);
                        }
                    }
                }
            });
            return  true;
        }

        if (urlLower.startsWith("dallavan://patient/toconsult") && !urlLower.startsWith("dallavan://patient/toconsultvideo")) {
            final String token = queryParams.get("token");
            final String tenantCode = queryParams.get("tenantCode");
            final String consultId = queryParams.get("consultId");
            final String consultType = queryParams.get("consultType");
            final String patientName = queryParams.get("patientName");
            final String userImUid = queryParams.get("userImUid");
            final String userId = queryParams.get("userId");
            // The patient avatar is read from the query key userAvtar, spelled that way, so the
            // page must send that name. The doctor's key is doctorAvatar.
            final String userAvatar = queryParams.get("userAvtar");
            final String doctorName = queryParams.get("doctorName");
            final String doctorId = queryParams.get("doctorId");
            final String doctorImUid = queryParams.get("doctorImUid");
            final String doctorAvatar = queryParams.get("doctorAvatar");

            final String doctorSex = queryParams.get("doctorSex");
            final String patientSex = queryParams.get("patientSex");
            final String patientAge = queryParams.get("patientAge");
            // Fifteen positional strings follow the activity and come before the callback. Their
            // order must match toConsult's parameters, and any absent one is passed as null.
            BSINCPManager.getInstance(activity).getBridge().toConsult(activity, token, tenantCode, consultId, consultType, patientName, userImUid, userId, userAvatar, doctorName, doctorId, doctorImUid, doctorAvatar, doctorSex, patientSex, patientAge, new BridgeApi.ResultCallback() {
                @Override
                public void onResult(RequestParams params) {
                    if ("200".equals(params.code)) {
                        try {
                            JSONObject jsonResponse = new JSONObject();
                            jsonResponse.put("code", 200);
                            jsonResponse.put("msg", "success");
                            jsonResponse.put("result", JsCallbackHelper.mapToJson(params.data));
                            JsCallbackHelper.sendResponse(activity, callbackId, jsonResponse.toString(), webView);
                        } catch (Exception e) {
                            JsCallbackHelper.sendResponse(activity, callbackId, "{'code':400,'msg':'JSON解析出错'}", webView);
                        }
                    } else {
                        JSONObject jsonResponse = new JSONObject();
                        try {
                            jsonResponse.put("code", params.code);
                            jsonResponse.put("msg", params.msg);
                            JsCallbackHelper.sendResponse(activity, callbackId, jsonResponse.toString(), webView);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            JsCallbackHelper.sendResponse(activity, callbackId, "{'code':400,'msg':'调起出错'}", webView);
                        }
                    }
                }
            });
            return  true;
        }

        if (urlLower.startsWith("dallavan://patient/toconsultvideo")) {
            final String token = queryParams.get("token");
            final String tenantCode = queryParams.get("tenantCode");
            final String consultId = queryParams.get("consultId");
            final String consultType = queryParams.get("consultType");
            final String patientName = queryParams.get("patientName");
            final String userImUid = queryParams.get("userImUid");
            final String userId = queryParams.get("userId");
            final String userAvatar = queryParams.get("userAvtar");
            final String doctorName = queryParams.get("doctorName");
            final String doctorId = queryParams.get("doctorId");
            final String doctorImUid = queryParams.get("doctorImUid");
            final String doctorAvatar = queryParams.get("doctorAvatar");
            // The video variant passes the same fields as toConsult except doctorSex, patientSex
            // and patientAge.
            BSINCPManager.getInstance(activity).getBridge().toConsultVideo(activity, token, tenantCode, consultId, consultType, patientName, userImUid, userId, userAvatar, doctorName, doctorId, doctorImUid, doctorAvatar, new BridgeApi.ResultCallback() {
                @Override
                public void onResult(RequestParams params) {
                    if ("200".equals(params.code)) {
                        try {
                            JSONObject jsonResponse = new JSONObject();
                            jsonResponse.put("code", 200);
                            jsonResponse.put("msg", "success");
                            jsonResponse.put("result", JsCallbackHelper.mapToJson(params.data));
                            JsCallbackHelper.sendResponse(activity, callbackId, jsonResponse.toString(), webView);
                        } catch (Exception e) {
                            JsCallbackHelper.sendResponse(activity, callbackId, "{'code':400,'msg':'JSON解析出错'}", webView);
                        }
                    } else {
                        JSONObject jsonResponse = new JSONObject();
                        try {
                            jsonResponse.put("code", params.code);
                            jsonResponse.put("msg", params.msg);
                            JsCallbackHelper.sendResponse(activity, callbackId, jsonResponse.toString(), webView);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            JsCallbackHelper.sendResponse(activity, callbackId, "{'code':400,'msg':'调起出错'}", webView);
                        }
                    }
                }
            });
            return  true;
        }

        // -发起会话-
        if (urlLower.startsWith("dallavan://patient/sendconsultmsg")) {
            final String token = queryParams.get("token");
            final String consultId = queryParams.get("consultId");
            final String consultType = queryParams.get("consultType");

            final String patientName = queryParams.get("patientName");
            final String userId = queryParams.get("userId");
            final String userAvatar = queryParams.get("userAvtar");
            final String doctorName = queryParams.get("doctorName");
            final String doctorId = queryParams.get("doctorId");
            final String doctorImUid = queryParams.get("doctorImUid");
            final String doctorAvatar = queryParams.get("doctorAvatar");

            final String patientSex = queryParams.get("patientSex");
            final String patientAge = queryParams.get("patientAge");


            final String msgType = queryParams.get("msgType");
            // msgType, title, subTitle, images, text and toRole describe the message itself and
            // are passed on unchanged.
            final String title = queryParams.get("title");
            final String subTitle = queryParams.get("subTitle");
            final String images = queryParams.get("images");


            final String userImUid = queryParams.get("userImUid");


            final String text = queryParams.get("text");
            final String toRole = queryParams.get("toRole");
            // Here userAvatar comes before userImUid, while toConsult takes userImUid first. Keep
            // each call's order matched to its own bridge signature.
            BSINCPManager.getInstance(activity).getBridge().sendConsultMsg(activity, consultId, consultType,
                    patientName, userId, userAvatar, userImUid, doctorName, doctorId, doctorImUid, doctorAvatar, patientSex, patientAge, msgType,
                    title, subTitle, images, toRole, text, new BridgeApi.ResultCallback() {
                @Override
                public void onResult(RequestParams params) {
                    if ("200".equals(params.code)) {
                        try {
                            JSONObject jsonResponse = new JSONObject();
                            jsonResponse.put("code", 200);
                            jsonResponse.put("msg", "success");
                            jsonResponse.put("result", JsCallbackHelper.mapToJson(params.data));
                            JsCallbackHelper.sendResponse(activity, callbackId, jsonResponse.toString(), webView);
                        } catch (Exception e) {
                            JsCallbackHelper.sendResponse(activity, callbackId, "{'code':400,'msg':'JSON解析出错'}", webView);
                        }
                    } else {
                        JSONObject jsonResponse = new JSONObject();
                        try {
                            jsonResponse.put("code", params.code);
                            jsonResponse.put("msg", params.msg);
                            JsCallbackHelper.sendResponse(activity, callbackId, jsonResponse.toString(), webView);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            JsCallbackHelper.sendResponse(activity, callbackId, "{'code':400,'msg':'调起出错'}", webView);
                        }
                    }
                }
            });
            return  true;
        }

        if (urlLower.startsWith("dallavan://common/user/usercache")) {
            // The user cache is looked up with the single tk parameter, and no signature is
            // checked.
            String tk = queryParams.get("tk");
            BSINCPManager.getInstance(activity).getBridge().getUserCache(activity, tk, new BridgeApi.ResultCallback() {
                @Override
                public void onResult(RequestParams params) {
                    if ("200".equals(params.code)) {
                        try {
                            JSONObject jsonResponse = new JSONObject();
                            jsonResponse.put("code", 200);
                            jsonResponse.put("msg", "success");
                            jsonResponse.put("result", JsCallbackHelper.mapToJson(params.data));
                            JsCallbackHelper.sendResponse(activity, callbackId, jsonResponse.toString(), webView);
                        } catch (Exception e) {
                            JsCallbackHelper.sendResponse(activity, callbackId, "{'code':400,'msg':'JSON解析出错'}", webView);
                        }
                    } else {
                        JSONObject jsonResponse = new JSONObject();
                        try {
                            jsonResponse.put("code", params.code);
                            jsonResponse.put("msg", params.msg);
                            JsCallbackHelper.sendResponse(activity, callbackId, jsonResponse.toString(), webView);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            JsCallbackHelper.sendResponse(activity, callbackId, "{'code':400,'msg':'调起出错'}", webView);
                        }
                    }
                }
            });
            return  true;
        }

        if (urlLower.startsWith("dallavan://")) {
            if (callbackId != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.CUPCAKE) {
                JsCallbackHelper.sendResponse(activity, callbackId, "{'code':404,'msg':'方法不支持'}", webView);
            }
            return true;
        }

        // URLs outside the custom scheme are left to the caller's default handling.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.CUPCAKE) {
            return defaultAction.runDefault();
        }
        return true;
    }

    /**
     * Builds the version reply and delivers it at once through resultCallback. A success looks
     * like {"code":200,"msg":"success","result":{"version":...},"packagename":...}, with
     * packagename next to result rather than inside it.
     */
    private static void sendAppVersion(Activity activity, ResultCallback resultCallback) {
        String versionName = AppInfo.getVersionName(activity);
        if (!TextUtils.isEmpty(versionName)) {
            JSONObject jsonResponse = new JSONObject();
            try {
                jsonResponse.put("code", 200);
                jsonResponse.put("msg", "success");
                JSONObject result = new JSONObject();
                result.put("version", versionName);
                jsonResponse.put("result", result);
                jsonResponse.put("packagename", AppInfo.getPackageName(activity));
            } catch (Exception e) {}
            resultCallback.onResult(jsonResponse.toString());
        } else {
            // An empty or null version name produces the -1 reply instead.
            resultCallback.onResult("{'code':-1,'msg':'获取版本号失败'}");
        }
    }

    /**
     * Checks for two map packages by name and answers at once. The first package is listed with id
     * 02 and the second with id 01, in that order. For example, if only the second is installed,
     * the result holds one entry with id 01.
     */
    private static void sendMapList(Activity activity, ResultCallback resultCallback) {
        boolean isExistBaiduMap = isPackageInstalled(activity, "com.baidu.BaiduMap");
        boolean isExistAminMap = isPackageInstalled(activity, "com.autonavi.minimap");

        // When neither package is present, a -1 reply is sent instead of an empty list.
        if (!isExistBaiduMap && !isExistAminMap) {
            resultCallback.onResult("{'code':-1,'msg':'高德地图和百度地图均未安装'}");
        } else {
            try {
                // A put failure anywhere in the build lands in the catch, which sends a -1 reply
                // instead of a partial list.
                JSONArray array = new JSONArray();
                if (isExistBaiduMap) {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("name", "百度地图");
                    jsonObject.put("id", "02");
                    array.put(jsonObject);
                }
                if (isExistAminMap) {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("name", "高德地图");
                    jsonObject.put("id", "01");
                    array.put(jsonObject);
                }
                JSONObject jsonResponse = new JSONObject();
                jsonResponse.put("code", 200);
                jsonResponse.put("msg", "success");
                jsonResponse.put("result", array);
                resultCallback.onResult(jsonResponse.toString());
            } catch (Exception e) {
                resultCallback.onResult("{'code':-1,'msg':'原生代码出错了'}");
            }
        }
    }

    /**
     * Treats a package as installed when getPackageInfo returns without throwing. The exception
     * thrown for an unknown package is caught, logged and turned into false. Flag 0 asks for no
     * extra package details.
     */
    private static boolean isPackageInstalled(Activity activity, String packageName) {
        PackageInfo packageinfo = null;
        try {
            packageinfo = activity.getPackageManager().getPackageInfo(packageName, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return packageinfo != null;
    }

}
