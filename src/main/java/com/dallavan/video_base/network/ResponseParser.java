/*
 * Turns a JSON response string into a ResultModel, using the numeric code field to choose success
 * or failure. A code of 200 marks success and copies data, properties and a message. Any other
 * code marks failure with only a message, and text that cannot be parsed marks an exception. parse
 * always returns a model, never null.
 */
package com.dallavan.video_base.network;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import com.dallavan.video_base.network.model.ResultModel;

class ResponseParser {

    /**
     * The holder class is loaded on the first getInstance call, which creates the single instance
     * lazily without locking.
     */
    private static class ParserHolder {
        private static final ResponseParser instance = new ResponseParser();
    }

    private ResponseParser() {
    }

    public static ResponseParser getInstance() {
        return ParserHolder.instance;
    }

    /**
     * properties字段的key
     */
    private static String propertiesKey = "properties";

    /**
     * 解析返回结果，code为200时视为成功
     */
    ResultModel parse(String responseStr) {
        // Starts from the model defaults: fail status, code 0, null fields.
        ResultModel resultModel = new ResultModel();

        if (responseStr == null) {
            return resultModel;
        }
        try {
            JSONObject jsonObject = JSON.parseObject(responseStr);
            resultModel.code = getCode(jsonObject);

            if (resultModel.code == 200) {
                resultModel.status = ResultModel.STATUS_SUCCESS;
                if (jsonObject.containsKey("data")) {
                    resultModel.data = jsonObject.getString("data");
                } else {
                    // Placeholder message, replaced below if msg or message is non-empty.
                    resultModel.message = "数据为空";
                }
                // msg wins over message, and empty strings are skipped, so an empty msg falls back
                // to message.
                if (jsonObject.getString("msg") != null && !jsonObject.getString("msg").isEmpty()) {
                    resultModel.message = jsonObject.getString("msg");
                } else if (jsonObject.getString("message") != null && !jsonObject.getString("message").isEmpty()) {
                    resultModel.message = jsonObject.getString("message");
                }
                if (jsonObject.containsKey(propertiesKey)) {
                    resultModel.properties = jsonObject.getString(propertiesKey);
                }
            } else {
                resultModel.status = ResultModel.STATUS_FAIL;
                // On failure the keys are checked only for presence, so an empty msg is kept as
                // the message.
                if (jsonObject.containsKey("msg")) {
                    resultModel.message = jsonObject.getString("msg");
                } else if (jsonObject.containsKey("message")) {
                    resultModel.message = jsonObject.getString("message");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // code may already hold the parsed value when a later step throws.
            resultModel.status = ResultModel.STATUS_EXCEPTION;
        }
        return resultModel;
    }

    /**
     * 获取接口code
     * 没有code值时返回-88
     */
    private int getCode(JSONObject jsonObject) {
        if (jsonObject == null || !jsonObject.containsKey("code")) {
            return -88;
        }
        return jsonObject.getIntValue("code");
    }
}
