/*
 * Turns a raw JSON response string into an ApiResult, or null when the string is null or parses to
 * null. Codes -98, -99 and -500 post an EventBus event with a localized message before returning,
 * and -500 also clears the user session. Success results take their payload from "data" or "body"
 * and their message from "msg" or "message".
 */
package com.dallavan.common.network;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dallavan.baselib.event.Event;
import com.dallavan.baselib.util.DimenUtil;
import com.dallavan.common.R;
import com.dallavan.common.UserSession;

import org.greenrobot.eventbus.EventBus;

/**
 * 服务端response解析
 */
class ResponseParser {
    /**
     * A response without "code" gets -88, which is neither 200 nor a special code.
     */
    private static int lastCode = -88;

    static ApiResult parseResponse(String baseResponse) {
        if (baseResponse == null) return null;
        JSONObject jsonObject = JSON.parseObject(baseResponse);
        if (jsonObject == null) return null;
        int code = lastCode;
        if (jsonObject.containsKey("code")) {
            code = jsonObject.getIntValue("code");
        }
        ApiResult result = new ApiResult();
        result.code = code;
        // These special codes return early, so data and message stay null for them.
        if (result.code == -98) {
            //需要更改密码
            EventBus.getDefault().post(new Event<>("CommonModifyPassWordEvent", DimenUtil.getString(R.string.common_account_need_modify_password)));
            return result;
        } else if (result.code == -99) {
            //需要重新登录
            EventBus.getDefault().post(new Event<>("SSOLoginEvent", DimenUtil.getString(R.string.common_account_need_relogin)));
            return result;
        } else if (result.code == -500) {
            //登录账号冲突
            EventBus.getDefault().post(new Event<>("SSOLoginEvent", DimenUtil.getString(R.string.common_account_conflict)));
            UserSession.clearSession();
            return result;
        }
        if (result.isSuccess()) {
            if (jsonObject.containsKey("data")) {
                result.data = jsonObject.getString("data");
                // An empty JSON object payload becomes null, so callers see no data rather than
                // the text "{}".
                if ("{}".equals(result.data)) {
                    result.data = null;
                }
            } else if (jsonObject.containsKey("body")) {
                result.data = jsonObject.getString("body");
                if ("{}".equals(result.data)) {
                    result.data = null;
                }
            } else {
                // This placeholder is overwritten below if a non-empty msg or message field is
                // present.
                result.message = "数据为空";
            }

            // On success a null or empty msg is skipped, so message falls back to the message
            // field or the placeholder.
            if (jsonObject.containsKey("msg") && jsonObject.getString("msg") != null && !jsonObject.getString("msg").isEmpty()) {
                result.message = jsonObject.getString("msg");
            } else if (jsonObject.containsKey("message") && jsonObject.getString("message") != null && !jsonObject.getString("message").isEmpty()) {
                result.message = jsonObject.getString("message");
            }

            if (jsonObject.containsKey("properties")) {
                result.properties = jsonObject.getString("properties");
            }
        } else {
            // On failure the first present key wins even if its value is null or empty, unlike the
            // success branch.
            if (jsonObject.containsKey("msg")) {
                result.message = jsonObject.getString("msg");
            } else if (jsonObject.containsKey("message")) {
                result.message = jsonObject.getString("message");
            }
        }
        return result;
    }
}
