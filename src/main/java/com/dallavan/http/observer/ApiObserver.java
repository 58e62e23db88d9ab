/*
 * RxJava observer base for values wrapped in OptionalValue. onNext unwraps the raw value, which
 * may be null, and hands it to onSuccess. onError converts any Throwable through ErrorParser into
 * an HttpException for subclasses.
 */
package com.dallavan.http.observer;

import com.dallavan.http.exception.ErrorParser;
import com.dallavan.http.exception.HttpException;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

public abstract class ApiObserver<T> implements Observer<OptionalValue<T>> {

    @Override
    public void onSubscribe(Disposable d) {
    }

    @Override
    public void onNext(OptionalValue<T> optional) {
        onSuccess(optional.getRaw());
    }

    protected abstract void onSuccess(T t);

    @Override
    public void onError(Throwable e) {
        HttpException he = ErrorParser.parse(e);
        onError(he);
    }

    public abstract void onError(HttpException he);

    @Override
    public void onComplete() {
    }
}
