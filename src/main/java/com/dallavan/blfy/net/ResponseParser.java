/*
 * Turns a raw JSON reply into an ApiResponse. A reply with code -500 posts a BlfySSOLoginEvent
 * carrying a re-login message and returns with only code set. Other replies are copied field by
 * field: success takes its payload from data or else body, while failure takes only msg or
 * message.
 */
package com.dallavan.blfy.net;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.greenrobot.eventbus.EventBus;
import com.dallavan.baselib.event.Event;

//解析返回的的json 处理 账号在其他设备登录的情况
class ResponseParser {
    /**
     * Code given to a reply without "code". It is -88, which is not success.
     */
    private static int lastCode = -88;

    static ApiResponse parse(String json) {
        if (json == null) {
            // Null input and JSON that parses to null both give null, so callers must check.
            return null;
        }
        JSONObject jsonObject = JSON.parseObject(json);
        if (jsonObject == null) {
            return null;
        }
        int code = lastCode;
        if (jsonObject.containsKey("code")) {
            code = jsonObject.getIntValue("code");
        }

        ApiResponse response = new ApiResponse();
        response.code = code;
        if (response.code == -500) {
            EventBus.getDefault().post(new Event<>("BlfySSOLoginEvent", "您的账号在其他设备上登陆，请重新登录"));
            return response;
        }

        if (response.isSuccess()) {
            if (jsonObject.containsKey("data")) {
                response.data = jsonObject.getString("data");
                // An empty object counts as no data: {"code":200,"data":{}} gives data null and no
                // "数据为空" message.
                if ("{}".equals(response.data)) {
                    response.data = null;
                }
            } else if (jsonObject.containsKey("body")) {
                response.data = jsonObject.getString("body");
                if ("{}".equals(response.data)) {
                    response.data = null;
                }
            } else {
                response.message = "数据为空";
            }
            // A non-empty msg, or else a non-empty message, overrides "数据为空"; empty ones are
            // ignored here, unlike in the failure branch.
            if (jsonObject.containsKey("msg") && !TextUtils.isEmpty(jsonObject.getString("msg"))) {
                response.message = jsonObject.getString("msg");
            } else if (jsonObject.containsKey("message") && !TextUtils.isEmpty(jsonObject.getString("message"))) {
                response.message = jsonObject.getString("message");
            }
            if (jsonObject.containsKey("properties")) {
                response.properties = jsonObject.getString("properties");
            }
            return response;
        } else {
            // Failure copies msg even when it is empty, and reads message only if msg is absent.
            if (jsonObject.containsKey("msg")) {
                response.message = jsonObject.getString("msg");
            } else if (jsonObject.containsKey("message")) {
                response.message = jsonObject.getString("message");
            }
            return response;
        }


    }


}
