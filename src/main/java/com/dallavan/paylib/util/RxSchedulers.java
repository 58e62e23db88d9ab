/*
 * Reusable transformer that subscribes upstream on the io scheduler and delivers on Android's main
 * thread, without the result checking that RxTransformers.ioMain adds.
 */
package com.dallavan.paylib.util;

import io.reactivex.ObservableTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * 在 io 线程请求，在主线程处理结果
 */
public class RxSchedulers {

    public static <T> ObservableTransformer<T, T> transformer() {
        return upstream -> upstream.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }
}
