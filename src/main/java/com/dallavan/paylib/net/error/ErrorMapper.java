/*
 * Rx error mapper: apply casts its input to Throwable, converts it with ErrorConverter.convert and
 * re-emits the result as an error Observable, so downstream sees the converted exception.
 */
package com.dallavan.paylib.net.error;

import io.reactivex.Observable;
import io.reactivex.functions.Function;

/**
 * 配合Retrofit+RxJava将HTTP或者解析错误
 */

public class ErrorMapper<T> implements Function {

    @Override
    public Object apply(Object o) throws Exception {
            return toError((Throwable) o);
    }

    public Observable<T> toError(Throwable t) throws Exception {
        return Observable.error(ErrorConverter.convert(t));
    }

}
