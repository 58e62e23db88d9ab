/*
 * Single transformer for pay-service calls: subscribe on io, pass each value through
 * ResultChecker, replace errors through ErrorMapper, then observe on the main thread.
 */
package com.dallavan.paylib.util;

import com.dallavan.paylib.net.error.ErrorMapper;
import com.dallavan.paylib.net.result.ResultChecker;

import io.reactivex.ObservableTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * 在 io 线程请求并检查业务结果（失败的结果和请求异常都转为错误），在主线程处理结果
 */
public class RxTransformers {

    @SuppressWarnings("unchecked")
    public static <T> ObservableTransformer<T, T> ioMain() {
        // Checking and error mapping come before observeOn, so both run off the main thread.
        return upstream -> upstream.subscribeOn(Schedulers.io())
                .map(new ResultChecker<T>())
                .onErrorResumeNext(new ErrorMapper<T>())
                .observeOn(AndroidSchedulers.mainThread());
    }
}
