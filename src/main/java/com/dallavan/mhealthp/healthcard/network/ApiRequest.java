/*
 * A chained request builder for the health-card service. The setters collect the URL, headers,
 * params and callbacks. execute signs the params, posts them through the shared Retrofit
 * ApiService and routes the answer to the callbacks. The builder keeps its state, so execute can
 * run again; each run adds a new subscription to the same disposables.
 */
package com.dallavan.mhealthp.healthcard.network;

import com.dallavan.baselib.util.SignUtil;
import com.dallavan.http.exception.ErrorParser;
import com.dallavan.mhealthp.healthcard.HealthCardManager;
import com.dallavan.mhealthp.healthcard.network.callback.FailureCallback;
import com.dallavan.mhealthp.healthcard.network.callback.FinishCallback;
import com.dallavan.mhealthp.healthcard.network.callback.SuccessCallback;
import com.dallavan.mhealthp.healthcard.network.model.ResultVo;
import com.trello.rxlifecycle2.LifecycleProvider;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

/**
 * One reusable JSON request to the health-card service (base URL HealthCardManager.getHttpUrl()).
 * Headers carry sn (HealthCardManager.getSn()), token (HealthCardManager.getToken()), utype,
 * device, timestamp and their sign. Code 200 reaches onSuccess(code, data, msg), anything else
 * onFail(code, msg); onFinish follows both.
 */
public class ApiRequest {

    private String url;
    private final TreeMap<String, Object> headers = new TreeMap<>();
    private final Map<String, Object> params = new LinkedHashMap<>();
    private SuccessCallback onSuccess;
    private FailureCallback onFail;
    private FinishCallback onFinish;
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

    public ApiRequest onSuccess(SuccessCallback onSuccess) {
        this.onSuccess = onSuccess;
        return this;
    }

    public ApiRequest onFail(FailureCallback onFail) {
        this.onFail = onFail;
        return this;
    }

    public ApiRequest onFinish(FinishCallback onFinish) {
        this.onFinish = onFinish;
        return this;
    }

    /**
     * Sends the request; when the owner is an RxLifecycle provider the answer is dropped once its
     * lifecycle ends.
     */
    public ApiRequest execute(Object owner) {
        // Starts from a copy of the addHeader headers, then adds the signed common headers, which
        // replace any header of the same name. Only the signed values are URL-encoded as UTF-8, so
        // a space becomes "+"; addHeader values go out as given.
        TreeMap<String, Object> all = new TreeMap<>(headers);
        for (Map.Entry<String, Object> entry : signedHeaders().entrySet()) {
            all.put(entry.getKey(), encode(String.valueOf(entry.getValue())));
        }
        // The params are copied, so an addParam call after execute does not change the body of a
        // request already sent.
        Observable<String> call = RetrofitClient.getInstance().create(ApiService.class)
                .postWithBody(url, all, new LinkedHashMap<>(params))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
        // Any other owner, null included, leaves the stream unbound, so the callbacks still fire
        // after the owner is gone.
        if (owner instanceof LifecycleProvider) {
            call = call.compose(((LifecycleProvider<?>) owner).<String>bindToLifecycle());
        }
        // doFinally calls onFinish after success or failure, and also when the stream is disposed
        // or cut short by the lifecycle, so onFinish can run without onSuccess or onFail.
        disposables.add(call.doFinally(this::finish).subscribe(this::handleResponse, this::handleError));
        return this;
    }

    private TreeMap<String, Object> signedHeaders() {
        // Reads sn and token on each execute, so the latest HealthCardManager values are signed
        // together with the current params.
        return SignUtil.signedCommon(HealthCardManager.getInstance().getSn(), HealthCardManager.getInstance().getToken(), params);
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value, "utf-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private void handleResponse(String json) {
        // A null parse result reaches onFail as code -1 with the empty-data message. A parsed
        // answer with any code other than 200, for example 401, passes that code and the server's
        // msg to onFail.
        ResultVo result = ResponseParser.parseResult(json);
        if (result == null) {
            fail(-1, "数据为空");
        } else if (result.isSuccess()) {
            if (onSuccess != null) {
                onSuccess.onSuccess(String.valueOf(result.code), result.data, result.msg);
            }
        } else {
            fail(result.code, result.msg);
        }
    }

    private void handleError(Throwable e) {
        // Transport errors also use code -1, with the message that ErrorParser picks, such as its
        // network text for an IOException.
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
