/*
 * The builder setters only store values. execute(target) builds a call in send(), subscribes on
 * the I/O scheduler and delivers on the main thread. handleResponse or handleError then pick the
 * callback, and finish runs last. send() chooses multipart whenever files is non-empty, ignoring
 * type; otherwise it sends JSON or form. The same instance can be executed again, and it keeps its
 * url, params and callbacks between calls. Every subscription goes into one CompositeDisposable,
 * which cancel() clears.
 */
package com.dallavan.common.network;

import com.dallavan.baselib.util.CacheManager;
import com.dallavan.baselib.util.SignUtil;
import com.dallavan.common.network.callback.OnFailCallback;
import com.dallavan.common.network.callback.OnFinishCallback;
import com.dallavan.common.network.callback.OnSuccessCallback;
import com.dallavan.http.exception.ErrorParser;
import com.trello.rxlifecycle2.LifecycleProvider;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;
import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * One reusable request to the base service (UrlConfig.getBaseServiceUrl() + "/api/"): a FORM or
 * JSON post, or a multipart upload when files are set. The envelope is read by ResponseParser;
 * code 200 reaches onSuccess(message, data, properties), any other code or a failure of the call
 * reaches onFail(code, message), and onFinish follows both or a cancel. Every call carries sn,
 * token, utype, device, timestamp and their sign: as headers for JSON, as fields otherwise.
 */
public class HttpRequest {

    public enum RequestType {
        FORM, JSON
    }

    private String url;
    /**
     * Used only when no files are set.
     */
    private RequestType type = RequestType.FORM;
    /**
     * Keeps insertion order for the JSON body. Adding an existing key replaces its value but keeps
     * its position.
     */
    private final Map<String, Object> params = new LinkedHashMap<>();
    private String fileKey = "file";
    private String[] files;
    private OnSuccessCallback onSuccess;
    private OnFailCallback onFail;
    private OnFinishCallback onFinish;
    /**
     * Remembered so that execute() can resend for the same owner.
     */
    private Object target;
    /**
     * Clearing, unlike disposing, leaves it able to take new calls, so cancel() does not stop
     * later executes.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();

    public HttpRequest setUrl(String url) {
        this.url = url;
        return this;
    }

    public HttpRequest setType(RequestType type) {
        this.type = type;
        return this;
    }

    public HttpRequest addParam(String key, Object value) {
        params.put(key, value);
        return this;
    }

    public HttpRequest setFileKey(String fileKey) {
        this.fileKey = fileKey;
        return this;
    }

    public HttpRequest setFiles(String[] files) {
        this.files = files;
        return this;
    }

    public HttpRequest onSuccess(OnSuccessCallback onSuccess) {
        this.onSuccess = onSuccess;
        return this;
    }

    public HttpRequest onFail(OnFailCallback onFail) {
        this.onFail = onFail;
        return this;
    }

    public HttpRequest onFinish(OnFinishCallback onFinish) {
        this.onFinish = onFinish;
        return this;
    }

    /**
     * Sends the request. When the target is an RxLifecycle provider (an Rx activity or fragment)
     * the answer is dropped once its lifecycle ends.
     */
    public HttpRequest execute(Object target) {
        this.target = target;
        Observable<String> call = send();
        // bindToLifecycle ends the stream on the matching lifecycle event. Because doFinally is
        // applied after it, onFinish still runs then.
        if (target instanceof LifecycleProvider) {
            call = call.compose(((LifecycleProvider<?>) target).<String>bindToLifecycle());
        }
        // doFinally runs after onComplete or onError has been passed on, or on disposal. So
        // onFinish always comes after onSuccess or onFail.
        disposables.add(call.doFinally(this::finish).subscribe(this::handleResponse, this::handleError));
        return this;
    }

    /**
     * Sends the request again as it stands, for the target of the last execute.
     */
    public HttpRequest execute() {
        // Before any execute, target is null, and the call is then sent without lifecycle binding.
        return execute(target);
    }

    /**
     * Drops the answers of the calls in flight; their onFinish still runs.
     */
    public void cancel() {
        disposables.clear();
    }

    private Observable<String> send() {
        ApiService service = RetrofitClient.getInstance().create(ApiService.class);
        // Built again on every send from the cached sn and token and the current params, so a
        // resend is signed anew.
        TreeMap<String, Object> common = commonParams();
        Observable<String> call;
        if (files != null && files.length > 0) {
            Map<String, RequestBody> parts = new LinkedHashMap<>();
            for (String path : files) {
                File file = new File(path);
                // The key closes the quoted part name and adds a filename; for example, fileKey
                // "file" and path /sdcard/a.jpg yield name="file"; filename="a.jpg". Two paths
                // with the same file name share a key, so only the last is kept.
                parts.put(fileKey + "\"; filename=\"" + file.getName(),
                        RequestBody.create(MediaType.parse("application/octet-stream"), file));
            }
            // The common fields and the non-null params go alongside the file parts.
            call = service.postMultipart(url, parts, fieldMap(common));
        } else if (type == RequestType.JSON) {
            TreeMap<String, Object> headers = new TreeMap<>();
            for (Map.Entry<String, Object> entry : common.entrySet()) {
                // Header values are URL-encoded so non-ASCII text can travel in headers; for
                // example, "a b&c" becomes "a+b%26c".
                headers.put(entry.getKey(), encode(String.valueOf(entry.getValue())));
            }
            // The params are copied so that later addParam calls do not change a call already
            // built. Null values stay in the body here, unlike in fieldMap.
            call = service.postJson(url, headers, new LinkedHashMap<>(params));
        } else {
            call = service.postForm(url, fieldMap(common));
        }
        return call.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    private TreeMap<String, Object> commonParams() {
        String sn = CacheManager.getInstance().getString("sn");
        String token = CacheManager.getInstance().getString("token");
        // A missing sn or token is replaced by "", so signing never sees null.
        return SignUtil.signedCommon(sn == null ? "" : sn, token == null ? "" : token, params);
    }

    private Map<String, Object> fieldMap(Map<String, Object> common) {
        // A HashMap, so field order is not kept. Non-null params override common entries with the
        // same key, while a null param leaves the common value in place.
        Map<String, Object> fields = new HashMap<>(common);
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            if (entry.getValue() != null) {
                fields.put(entry.getKey(), entry.getValue());
            }
        }
        return fields;
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value, "utf-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always supported, so this is not expected to throw.
            throw new IllegalStateException(e);
        }
    }

    private void handleResponse(String response) {
        ApiResult result = ResponseParser.parseResponse(response);
        // An empty parse result is reported as code -1, the same code used for network failures.
        if (result == null) {
            fail(-1, "数据为空");
        } else if (result.isSuccess()) {
            if (onSuccess != null) {
                // Without an onSuccess callback, a successful answer is silently consumed.
                onSuccess.onSuccess(result.message, result.data, result.properties);
            }
        } else {
            fail(result.code, result.message);
        }
    }

    private void handleError(Throwable e) {
        // Every transport or parse error is reported as -1, with the message from ErrorParser.
        fail(-1, ErrorParser.parse(e).getMessage());
    }

    private void fail(int code, String message) {
        if (onFail != null) {
            onFail.onFail(code, message);
        }
    }

    private void finish() {
        if (onFinish != null) {
            onFinish.onFinish();
        }
    }
}
