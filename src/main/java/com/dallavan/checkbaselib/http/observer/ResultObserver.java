/*
 * Observer base that sends each item to onSuccess and any error, after ErrorParser turns it into
 * an ApiException, to onApiError.
 */
package com.dallavan.checkbaselib.http.observer;

import com.dallavan.checkbaselib.http.exception.ApiException;
import com.dallavan.checkbaselib.http.exception.ErrorParser;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * Hands subclasses the result, or the failure as an ApiException.
 */
public abstract class ResultObserver<T> implements Observer<T> {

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
        // Every error, including a plain IOException, reaches subclasses as an ApiException.
        onApiError(ErrorParser.parse(e));
    }

    public abstract void onApiError(ApiException e);

    @Override
    public void onComplete() {
    }
}
