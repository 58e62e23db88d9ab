/*
 * Turns a raw JSON response string into a ResultVo holding a status code, a message, a data string
 * and a properties string.
 */
package com.dallavan.mhealthp.healthcard.network;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dallavan.baselib.event.Event;
import com.dallavan.mhealthp.healthcard.network.model.ResultVo;

import org.greenrobot.eventbus.EventBus;

class ResponseParser {
    // Code used when a response has no code
    private static int lastCode = -88;

    /**
     * Returns null for null input or for JSON that parses to null. A code of -500 posts a re-login
     * event on the default EventBus and returns right away, with only the code set.
     */
    static ResultVo parseResult(String json) {
        if (json == null) return null;
        JSONObject jsonObject = JSON.parseObject(json);
        if (jsonObject == null) return null;
        ResultVo result = new ResultVo();
        // For example, {"msg":"x"} has no "code" key, so it gets -88.
        result.code = jsonObject.containsKey("code") ? jsonObject.getIntValue("code") : lastCode;
        if(result.code == -500){
            EventBus.getDefault().post(new Event<>("HcardSSOLoginEvent","您的账号在其他设备上登陆，请重新登录"));
            return result;
        }
        if (result.isSuccess()) {
            // "data" takes priority over "body", and an empty object "{}" becomes null. If neither
            // key exists, a fallback message is set first, and a non-empty "msg" or "message"
            // below overwrites it.
            if (jsonObject.containsKey("data")) {
                result.data = jsonObject.getString("data");
                if ("{}".equals(result.data)) {
                    result.data = null;
                }
            } else if (jsonObject.containsKey("body")) {
                result.data = jsonObject.getString("body");
                if ("{}".equals(result.data)) {
                    result.data = null;
                }
            } else {
                result.msg = "数据为空";
            }
            if (jsonObject.containsKey("msg") && !TextUtils.isEmpty(jsonObject.getString("msg"))) {
                result.msg = jsonObject.getString("msg");
            } else if (jsonObject.containsKey("message") && !TextUtils.isEmpty(jsonObject.getString("message"))) {
                result.msg = jsonObject.getString("message");
            }
            if (jsonObject.containsKey("properties")) {
                result.properties = jsonObject.getString("properties");
            }
        } else {
            // On failure "msg" is taken even when it is empty, and "message" is read only when
            // "msg" is absent.
            if (jsonObject.containsKey("msg")) {
                result.msg = jsonObject.getString("msg");
            } else if (jsonObject.containsKey("message")) {
                result.msg = jsonObject.getString("message");
            }
        }
        return result;
    }

}
