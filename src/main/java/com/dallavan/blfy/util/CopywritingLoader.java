/*
 * Fetches a text configuration for a given code and hospital, reports it through a Callback, and
 * can render its HTML content in a WebView. One static ApiRequest is reused for every load, and
 * cancel() stops whichever load is using it. A response that can't be parsed is reported as a
 * failure with an empty message. A null callback is allowed on every path.
 */
package com.dallavan.blfy.util;

import android.annotation.SuppressLint;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.alibaba.fastjson.JSON;
import com.dallavan.blfy.BlfyConfig;
import com.dallavan.blfy.activity.base.BlfyBaseActivity;
import com.dallavan.blfy.net.ApiRequest;
import com.dallavan.common.model.TextConfigVo;

/**
 * 文案加载工具.
 */
public class CopywritingLoader {

    /**
     * 文案加载回调
     */
    public interface Callback {

        /**
         * 加载成功
         *
         * @param config 文案
         */
        void onSuccess(TextConfigVo config);

        /**
         * 加载失败
         *
         * @param message 错误消息
         */
        void onFailure(String message);
    }

    /**
     * Created on first load and shared by all later calls, so cancel() applies to the latest
     * request.
     */
    private static ApiRequest request;

    /**
     * 加载文案
     *
     * @param activity 当前Activity
     * @param type     文案类型
     * @param callback 回调
     */
    public static void load(BlfyBaseActivity activity, String type,
                            Callback callback) {
        if (request == null) {
            request = new ApiRequest();
        }
        // The activity's isJkcsType decides between the gateway endpoint with service headers and
        // the direct REST path.
        request.setUrl(activity.isJkcsType() ? "*.jsonRequest" : "api/auth/sysCopywriting/getSysCopywriting");
        if (activity.isJkcsType()) {
            request.addHeader("X-Service-Id", "hcn.applyCopyService")
                    .addHeader("X-Service-Method", "SysCopywritingService");
        }
        request.addParam("code", type)
                .addParam("hospitalCode", BlfyConfig.getInstance().getHospitalCode())
                .onSuccess((result, json, extra) -> onResponse(callback, result, json,
                        extra))
                .onFail((errorCode, msg) -> onError(callback, errorCode, msg))
                .execute(activity);
    }

    private static void onResponse(Callback callback, String result,
                                   String json, String extra) {
        TextConfigVo config = JSON.parseObject(json, TextConfigVo.class);
        // A response that parses to null goes to onFailure with an empty message instead of a
        // server message.
        if (config != null) {
            if (callback != null) {
                callback.onSuccess(config);
            }
        } else {
            if (callback != null) {
                callback.onFailure("");
            }
        }
    }

    private static void onError(Callback callback, int errorCode, String msg) {
        if (callback != null) {
            callback.onFailure(msg);
        }
    }

    /**
     * 取消加载
     */
    public static void cancel() {
        if (request != null) {
            request.cancel();
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    public static void loadContent(WebView contentView, TextConfigVo config) {
        // JavaScript is enabled and caching turned off. The content is loaded as UTF-8 HTML with
        // no base URL, so relative links have nothing to resolve against.
        contentView.getSettings().setJavaScriptEnabled(true);
        contentView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        contentView.loadDataWithBaseURL(null, config.content, "text/html", "UTF-8", null);
    }
}
