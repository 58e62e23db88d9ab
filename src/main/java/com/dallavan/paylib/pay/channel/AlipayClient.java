/*
 * Wraps one Alipay payment as an Observable. pay() only stores the activity and the order string.
 * execute() runs the blocking PayTask.payV2 call on the io scheduler once subscribed and delivers
 * an AlipayResult on the main thread.
 */
package com.dallavan.paylib.pay.channel;

import android.app.Activity;

import com.alipay.sdk.app.PayTask;
import com.dallavan.paylib.pay.channel.alipay.AlipayResult;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * 支付宝支付：用支付宝 SDK 的 PayTask 在 io 线程支付，在主线程返回结果
 */
public class AlipayClient {

    private Activity activity;
    private String orderInfo;

    public AlipayClient pay(Activity activity, String orderInfo) {
        this.activity = activity;
        this.orderInfo = orderInfo;
        return this;
    }

    public Observable<AlipayResult> execute() {
        // fromCallable defers the SDK call until subscription, so building the Observable alone
        // starts no payment.
        return Observable.fromCallable(() -> new AlipayResult(new PayTask(activity).payV2(orderInfo, true)))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }
}
