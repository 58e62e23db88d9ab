/*
 * Adapter that forwards RxJava Observer events to three abstract hooks: subclasses see the
 * subscription, each value and any error.
 */
package com.dallavan.paylib.net;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * Observer 的简化：订阅、数据、错误三个回调
 */
public abstract class BaseObserver2<T> implements Observer<T> {

    @Override
    public void onSubscribe(Disposable d) {
        onSubscribed(d);
    }

    @Override
    public void onNext(T t) {
        onNextValue(t);
    }

    @Override
    public void onError(Throwable e) {
        onErrorOccurred(e);
    }

    /**
     * Completion does nothing, so a stream that ends without emitting gives subclasses no signal
     * at all.
     */
    @Override
    public void onComplete() {
    }

    protected abstract void onSubscribed(Disposable d);

    protected abstract void onNextValue(T t);

    protected abstract void onErrorOccurred(Throwable t);
}
