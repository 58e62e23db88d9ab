/*
 * Builds and sends one signed JSON POST and reports its outcome through listener callbacks.
 * Callers chain setUrl, setAppId, setSpId, setSecret, addParam and the listener setters, then call
 * execute. execute cancels any earlier call, builds the gateway headers from the current fields,
 * posts the sorted params through RetrofitClient and enqueues the call. The enqueued callback
 * parses the body with ResponseParser and chooses among the success, fail and finish callbacks.
 * Once the call is enqueued, the credentials are cleared and the params are flagged for reset, so
 * each later request must set them again.
 */
package com.dallavan.video_base.network;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.collection.ArrayMap;

import java.net.SocketTimeoutException;
import java.util.TreeMap;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import com.dallavan.video_base.network.model.ResultModel;
import com.dallavan.video_base.util.Base64Util;
import com.dallavan.video_base.util.SignUtil;

public class ApiRequest {
    private String url;
    private String appId;
    private String spId;
    private String secret;

    /**
     * Sorted map of body params; the same map feeds both the request body and the signed text.
     */
    private TreeMap<String, String> params;
    /**
     * When true, the next addParam replaces params with a new empty map; enqueue sets it back to
     * true after each send.
     */
    private boolean paramsUninitialized = true;

    private Call<String> call;
    private SuccessListener successListener;
    private FailListener failListener;
    private FinishListener finishListener;

    public ApiRequest setUrl(String url) {
        this.url = url;
        return this;
    }

    public ApiRequest setAppId(String appId) {
        this.appId = appId;
        return this;
    }

    public ApiRequest setSpId(String spId) {
        this.spId = spId;
        return this;
    }

    public ApiRequest setSecret(String secret) {
        this.secret = secret;
        return this;
    }

    /**
     * Null or empty keys are dropped, and a null value is stored as "" so the key still reaches
     * the body and the signature; a repeated key keeps only its last value.
     */
    public ApiRequest addParam(String key, String value) {
        if (paramsUninitialized) {
            params = new TreeMap<>();
            paramsUninitialized = false;
        }
        if (!TextUtils.isEmpty(key)) {
            if (value == null) {
                value = "";
            }
            params.put(key, value);
        }
        return this;
    }

    public void execute() {
        // Only one call per instance is live: the older one is cancelled, and its onFailure then
        // reports no failure, only finish.
        cancel();
        call = RetrofitClient.getInstance().initApiService().postRequest(url, buildHeaders(), params);
        enqueue();
    }

    private ArrayMap<String, String> buildHeaders() {
        // Milliseconds as a decimal string, made once so the timestamp header and the signed text
        // carry the same value.
        String timestamp = System.currentTimeMillis() + "";
        ArrayMap<String, String> headers = new ArrayMap<>();
        headers.put("X-Hcp-AppId", appId);
        headers.put("X-Hcp-GwApp", buildGwAppCode());
        headers.put("X-Hcp-Sign", computeSign(timestamp));
        headers.put("X-Hcp-Timestamp", timestamp);
        return headers;
    }

    private String computeSign(String timestamp) {
        // Example: appId "a", timestamp "123", params {"k":"v"} and secret "s" give
        // X-Hcp-AppId=a&X-Hcp-Timestamp=123{"k":"v"}s, which is then passed to SignUtil.sign and
        // upper-cased.
        String signBasic = "X-Hcp-AppId=" + appId + "&X-Hcp-Timestamp=" + timestamp + buildParamsJson() + secret;
        return SignUtil.sign(signBasic).toUpperCase();
    }

    /**
     * JSON object of appId and spId, Base64-encoded from its UTF-8 bytes.
     */
    private String buildGwAppCode() {
        TreeMap<String, String> map = new TreeMap<>();
        map.put("appId", appId);
        map.put("spId", spId);
        return Base64Util.encodeBase64(new JSONObject(map).toString());
    }

    private String buildParamsJson() {
        return new JSONObject(params).toString();
    }

    private void enqueue() {
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(@NonNull Call<String> call, @NonNull Response<String> response) {
                // A non-2xx HTTP reply fails with status 0 and the HTTP reason text, then finishes
                // without parsing the body.
                if (!response.isSuccessful()) {
                    if (failListener != null) {
                        failListener.onFail(0, response.message());
                    }
                    if (finishListener != null) {
                        finishListener.onFinish();
                    }
                    return;
                }

                // A null body parses to a default model (fail status, code 0, no message), which
                // reaches onFail(0, null).
                ResultModel result = ResponseParser.getInstance().parse(response.body());
                if (result != null) {
                    if (result.status == ResultModel.STATUS_SUCCESS) {
                        if (successListener != null) {
                            successListener.onSuccess(result.message, result.data, result.properties);
                        }
                    } else {
                        if (failListener != null) {
                            failListener.onFail(result.code, result.message);
                        }
                    }
                } else {
                    if (failListener != null) {
                        failListener.onFail(2, "解析失败");
                    }
                }
                if (finishListener != null) {
                    finishListener.onFinish();
                }
            }

            @Override
            public void onFailure(@NonNull Call<String> call, @NonNull Throwable throwable) {
                // A call cancelled through cancel() is no failure.
                if (failListener != null && !call.isCanceled()) {
                    if (throwable instanceof SocketTimeoutException) {
                        failListener.onFail(0, "请求超时");
                    } else {
                        failListener.onFail(0, "请求失败");
                    }
                }
                if (finishListener != null) {
                    finishListener.onFinish();
                }
            }
        });

        // Runs right after enqueue; the headers and body were already built in execute, so
        // clearing here only affects the next request on this instance.
        paramsUninitialized = true;
        appId = null;
        spId = null;
        secret = null;
    }

    public void cancel() {
        // Does nothing before the first execute.
        if (call != null) {
            call.cancel();
        }
    }

    public ApiRequest setSuccessListener(SuccessListener successListener) {
        this.successListener = successListener;
        return this;
    }

    public ApiRequest setFailListener(FailListener failListener) {
        this.failListener = failListener;
        return this;
    }

    public interface SuccessListener {
        void onSuccess(String msg, String data, String properties);
    }

    /**
     * status is 0 for HTTP or network errors, 2 when the body cannot be parsed, and otherwise the
     * code the server returned.
     */
    public interface FailListener {
        void onFail(int status, String errorMsg);
    }

    public interface FinishListener {
        void onFinish();
    }
}
