/*
 * Gathers the stream setup that screens share into one transformer that callers apply with
 * compose.
 */
package com.dallavan.opbaselib.rx;

import com.dallavan.opbaselib.framework.lifecycle.LifecycleHost;
import com.dallavan.opbaselib.framework.mvc.view.MvcView;

import io.reactivex.ObservableTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Rx变换（线程调度、绑定生命周期、加载提示）
 */
public class RxUtil {

    /**
     * Runs upstream on io and delivers on the main thread, ends with the host's lifecycle, and
     * shows the view's loading state while the stream runs.
     */
    public static <T> ObservableTransformer<T, T> applyLifecycle(final MvcView view, final LifecycleHost host) {
        // doOnSubscribe runs showLoading when the stream is subscribed. doFinally runs hideLoading
        // on completion, on error or on disposal, so an ended lifecycle binding also clears the
        // loading state.
        return observable -> observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(host.<T>bindToLifecycle())
                .doOnSubscribe(disposable -> view.showLoading())
                .doFinally(view::hideLoading);
    }
}
