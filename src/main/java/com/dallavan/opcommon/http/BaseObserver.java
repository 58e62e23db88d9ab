/*
 * Maps every error to one ApiException form: server errors pass through as they are, IO failures
 * become a fixed network message, and anything else keeps its own message.
 */
package com.dallavan.opcommon.http;

import com.dallavan.opbaselib.http.exception.ApiException;

import java.io.IOException;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * Hands subclasses the value, or any failure as an ApiException with a message fit to show.
 */
public abstract class BaseObserver<T> implements Observer<T> {

    @Override
    public void onSubscribe(Disposable d) {
    }

    @Override
    public void onNext(T t) {
        onSuccess(t);
    }

    protected abstract void onSuccess(T t);

    @Override
    public void onError(Throwable e) {
        // onError is overloaded; each cast or new ApiException selects the abstract version that
        // subclasses implement.
        if (e instanceof ApiException) {
            onError((ApiException) e);
        } else if (e instanceof IOException) {
            onError(new ApiException("网络连接异常，请稍后重试"));
        } else {
            onError(new ApiException(e.getMessage()));
        }
    }

    public abstract void onError(ApiException e);

    @Override
    public void onComplete() {
    }
}
