/*
 * Collects URL, params, file paths and callbacks through chained setters; each execute() builds a
 * fresh Retrofit call from the current state. The signed common values from SignUtil are sent
 * together with the params for uploads. For JSON posts they are URL-encoded and merged with the
 * caller's headers instead. Every subscription is kept in one CompositeDisposable so that cancel()
 * can drop them together.
 */
package com.dallavan.blfy.net;

import com.dallavan.baselib.util.SignUtil;
import com.dallavan.blfy.BlfyConfig;
import com.dallavan.blfy.net.callback.FailCallback;
import com.dallavan.blfy.net.callback.FinishCallback;
import com.dallavan.blfy.net.callback.SuccessCallback;
import com.dallavan.http.exception.ErrorParser;
import com.trello.rxlifecycle2.LifecycleProvider;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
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
 * One reusable request to the medical-record copy service (base URL BlfyConfig.getBaseUrl()): a
 * JSON post, or a multipart upload when files are added. Headers carry sn (BlfyConfig.getSn()),
 * token (BlfyConfig.getToken()), utype, device, timestamp and their sign. Code 200 reaches
 * onSuccess(code, data, message), anything else onFail(code, message); onComplete follows both.
 */
public class ApiRequest {

    private String url;
    private final TreeMap<String, Object> headers = new TreeMap<>();
    /**
     * Keeps insertion order and is also passed to SignUtil when signing.
     */
    private final Map<String, Object> params = new LinkedHashMap<>();
    private String fileKey = "file";
    /**
     * When null or empty, the request goes out as a JSON post instead of a multipart upload.
     */
    private String[] files;
    private SuccessCallback onSuccess;
    private FailCallback onFail;
    private FinishCallback onComplete;
    private final CompositeDisposable disposables = new CompositeDisposable();

    public ApiRequest setUrl(String url) {
        this.url = url;
        return this;
    }

    public ApiRequest addHeader(String name, Object value) {
        headers.put(name, value);
        return this;
    }

    public ApiRequest addParam(String key, Object value) {
        params.put(key, value);
        return this;
    }

    public ApiRequest setFileKey(String fileKey) {
        this.fileKey = fileKey;
        return this;
    }

    public ApiRequest addFiles(String[] files) {
        this.files = files;
        return this;
    }

    public ApiRequest onSuccess(SuccessCallback onSuccess) {
        this.onSuccess = onSuccess;
        return this;
    }

    public ApiRequest onFail(FailCallback onFail) {
        this.onFail = onFail;
        return this;
    }

    public ApiRequest onComplete(FinishCallback onComplete) {
        this.onComplete = onComplete;
        return this;
    }

    /**
     * Sends the request; when the owner is an RxLifecycle provider the answer is dropped once its
     * lifecycle ends.
     */
    public ApiRequest execute(Object owner) {
        Observable<String> call = send();
        if (owner instanceof LifecycleProvider) {
            // Binds the call to the owner's lifecycle; any other owner, including null, leaves the
            // call unbound.
            call = call.compose(((LifecycleProvider<?>) owner).<String>bindToLifecycle());
        }
        // doFinally runs complete() after success, error or disposal, so onComplete also fires
        // when the call is cancelled or its lifecycle ends.
        disposables.add(call.doFinally(this::complete).subscribe(this::handleResponse, this::handleError));
        return this;
    }

    /**
     * Drops the answers of the calls in flight.
     */
    public void cancel() {
        // clear() disposes every call started so far but leaves the container usable, so the same
        // request can be executed again.
        disposables.clear();
    }

    private Observable<String> send() {
        ApiService service = RetrofitClient.getInstance().create(ApiService.class);
        TreeMap<String, Object> signed = signedHeaders();
        Observable<String> call;
        if (files != null && files.length > 0) {
            Map<String, RequestBody> parts = new LinkedHashMap<>();
            for (String path : files) {
                File file = new File(path);
                // With fileKey "file" and a path ending a.jpg, the part key becomes file";
                // filename="a.jpg, which splices a filename clause after the part name.
                parts.put(fileKey + "\"; filename=\"" + file.getName(),
                        RequestBody.create(MediaType.parse("application/octet-stream"), file));
            }
            // Signed values go in first, so a param with the same name overwrites them.
            Map<String, Object> query = new LinkedHashMap<>(signed);
            query.putAll(params);
            call = service.uploadMultipart(url, parts, query);
        } else {
            // Starts from the caller's headers; signed values with the same name replace them,
            // each URL-encoded as UTF-8.
            TreeMap<String, Object> all = new TreeMap<>(headers);
            for (Map.Entry<String, Object> entry : signed.entrySet()) {
                all.put(entry.getKey(), encode(String.valueOf(entry.getValue())));
            }
            // The body is a copy of params, so later addParam calls don't change a request already
            // sent.
            call = service.postBody(url, all, new LinkedHashMap<>(params));
        }
        // The network work runs on the io scheduler, and the callbacks run on the main thread.
        return call.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    private TreeMap<String, Object> signedHeaders() {
        return SignUtil.signedCommon(BlfyConfig.getInstance().getSn(), BlfyConfig.getInstance().getToken(), params);
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value, "utf-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private void handleResponse(String json) {
        ApiResponse response = ResponseParser.parse(json);
        // A null parse result is reported as a failure with code -1.
        if (response == null) {
            fail(-1, "数据为空");
        } else if (response.isSuccess()) {
            if (onSuccess != null) {
                // The numeric code reaches onSuccess as a string, e.g. 200 becomes "200".
                onSuccess.onSuccess(String.valueOf(response.code), response.data, response.message);
            }
        } else {
            fail(response.code, response.message);
        }
    }

    private void handleError(Throwable e) {
        // Transport and parse errors are reported with code -1 and the message ErrorParser
        // derives.
        fail(-1, ErrorParser.parse(e).getMessage());
    }

    private void fail(int code, String message) {
        if (onFail != null) {
            onFail.onFail(code, message);
        }
    }

    private void complete() {
        if (onComplete != null) {
            onComplete.onFinish();
        }
    }
}
