/*
 * Wraps click listeners so that a tap coming within MIN_CLICK_INTERVAL ms of the last accepted tap
 * on the same view is dropped. It also builds the RxJava transformers that screens chain onto
 * requests. applySchedulers is the base, bindUntilEvent adds disposal at a lifecycle event on top
 * of it, and bindLifecycle adds disposal at DESTROY plus showing and hiding the loading view.
 */
package com.dallavan.common.util;

import android.os.SystemClock;
import android.view.View;

import com.dallavan.common.callback2.LoadingCallback;
import com.trello.rxlifecycle2.LifecycleProvider;
import com.trello.rxlifecycle2.android.ActivityEvent;

import io.reactivex.ObservableTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Click listeners that ignore a repeated tap within MIN_CLICK_INTERVAL ms, and the Rx
 * transformers that the screens compose onto their requests.
 */
public class ClickUtil {
    private static final long MIN_CLICK_INTERVAL = 500;

    public static void setOnClickListener(View view, View.OnClickListener listener) {
        view.setOnClickListener(new View.OnClickListener() {
            // Each wrapper keeps its own window, so every view is timed apart from the others; it
            // starts at zero, so the first tap always passes.
            private long nextClickTime;

            @Override
            public void onClick(View v) {
                // elapsedRealtime is monotonic, so changing the wall clock cannot block or free
                // taps. Example: a tap at 1000 sets the next time to 1500; a tap at 1300 is
                // dropped without moving the window, and one at 1500 passes.
                long now = SystemClock.elapsedRealtime();
                if (now < nextClickTime) {
                    return;
                }
                nextClickTime = now + MIN_CLICK_INTERVAL;
                listener.onClick(v);
            }
        });
    }

    /**
     * Subscribes on the io scheduler and delivers on the main thread.
     */
    public static <T> ObservableTransformer<T, T> applySchedulers() {
        return upstream -> upstream.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * As applySchedulers, and disposed when the screen reaches the given event.
     */
    public static <T> ObservableTransformer<T, T> bindUntilEvent(LifecycleProvider<ActivityEvent> provider, ActivityEvent event) {
        return upstream -> upstream.compose(ClickUtil.<T>applySchedulers())
                .compose(provider.<T>bindUntilEvent(event));
    }

    /**
     * As bindUntilEvent(DESTROY); the screen's loading view shows on subscribe and hides before
     * the result or the error reaches the observer.
     */
    public static <T> ObservableTransformer<T, T> bindLifecycle(LifecycleProvider<ActivityEvent> provider, LoadingCallback callback) {
        // doOnSubscribe sits below subscribeOn and observeOn, so showLoading runs on the thread
        // that subscribes. doOnNext and doOnError run on the main thread, ahead of the observer's
        // own callbacks, and hideLoading runs once for every emitted item.
        return upstream -> upstream.compose(ClickUtil.<T>bindUntilEvent(provider, ActivityEvent.DESTROY))
                .doOnSubscribe(disposable -> callback.showLoading())
                .doOnNext(data -> callback.hideLoading())
                .doOnError(throwable -> callback.hideLoading());
    }
}
