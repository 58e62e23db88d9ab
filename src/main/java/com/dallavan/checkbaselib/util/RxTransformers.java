/*
 * Builds ObservableTransformers that run the upstream on the io scheduler, deliver results on the
 * Android main thread and end the stream through LifecycleTransformers. One variant binds to the
 * page's own lifecycle, one to an event the caller gives, and one also calls hooks to show a
 * loading indicator on subscribe and hide it when the stream ends. Callers apply them with
 * compose.
 */
package com.dallavan.checkbaselib.util;

import com.dallavan.checkbaselib.framework.host.ViewLifecycleHooks;
import com.dallavan.checkbaselib.framework.mvc.lifecycleable.Lifecycleable;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

/**
 * Rx变换（线程调度和绑定生命周期）
 */
public class RxTransformers {

    /**
     * 绑定线程调度和页面生命周期
     */
    public static <T> ObservableTransformer<T, T> applySchedulers(final Lifecycleable lifecycleable) {
        return new ObservableTransformer<T, T>() {
            @Override
            public ObservableSource apply(Observable observable) {
                // subscribeOn moves subscription and upstream work to an io thread; observeOn then
                // hands every event to the main thread before the lifecycle binding sees it, and
                // bindLifecycle throws when the transformer is applied if the lifecycleable is
                // neither an activity nor a fragment type.
                return ((Observable<T>) observable).subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .compose(LifecycleTransformers.<T>bindLifecycle(lifecycleable));
            }
        };
    }

    /**
     * 绑定线程调度，并在指定生命周期事件时解除订阅
     */
    public static <T, R> ObservableTransformer<T, T> applySchedulersWithEvent(final Lifecycleable<R> lifecycleable, final R event) {
        return new ObservableTransformer<T, T>() {
            @Override
            public ObservableSource apply(Observable observable) {
                // Same scheduling, but the stream ends when lifecycleable emits event, whatever
                // its current state.
                return ((Observable<T>) observable).subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .compose(LifecycleTransformers.<T, R>bindLifecycleWithEvent(lifecycleable, event));
            }
        };
    }
    /**
     * 绑定线程调度和页面生命周期，订阅时和结束时分别回调页面
     */
    public static <T> ObservableTransformer<T, T> applySchedulersWithLoading(final Lifecycleable lifecycleable, final ViewLifecycleHooks hooks) {
        return new ObservableTransformer<T, T>() {
            @Override
            public ObservableSource apply(Observable observable) {
                return ((Observable<T>) observable).subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .compose(LifecycleTransformers.<T>bindLifecycle(lifecycleable))
                        .doOnSubscribe(new Consumer<Disposable>() {
                            @Override
                            public void accept(Disposable disposable) throws Exception {
                                // Runs on the subscribing thread, because onSubscribe travels
                                // downstream synchronously before subscribeOn switches to io.
                                hooks.showLoading();
                            }
                        })
                        .doFinally(new Action() {
                            @Override
                            public void run() throws Exception {
                                // doFinally runs once after completion, error or disposal, so the
                                // indicator is hidden also when the lifecycle binding or a caller
                                // disposes the stream.
                                hooks.hideLoading();
                            }
                        });
            }
        };
    }
}
