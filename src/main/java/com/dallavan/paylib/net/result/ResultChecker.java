/*
 * Pass-through Rx mapper: any BaseHttpResultVo whose code is neither 200 nor 1 is rejected by
 * throwing a BizException carrying that code and message, falling back to msg when message is
 * null; every other value is returned unchanged.
 */
package com.dallavan.paylib.net.result;

import com.dallavan.paylib.model.BaseHttpResultVo;

import io.reactivex.functions.Function;

/**
 * 结果检查者--检查业务是否成功
 *
 */

public class ResultChecker<T> implements Function<T, T> {

    @Override
    public T apply(T t) throws Exception {
        if (t instanceof BaseHttpResultVo) {
            BaseHttpResultVo httpResult = ((BaseHttpResultVo) t);
            if (httpResult.code != 200 && httpResult.code != 1) {
                BizException bizException = new BizException();
                bizException.code = httpResult.code;
                bizException.message = httpResult.message != null ? httpResult.message : httpResult.msg;
                throw bizException;
            }
        }
        return t;
    }
}
