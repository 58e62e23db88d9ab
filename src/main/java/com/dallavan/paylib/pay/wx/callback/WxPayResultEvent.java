/*
 * Process-wide bus for WeChat responses, built on a serialized PublishSubject. handleResult pushes
 * an item, and every subscriber filtered to a matching type receives it. Items sent while nobody
 * listens are dropped, and nothing is replayed later.
 */
package com.dallavan.paylib.pay.wx.callback;

import com.tencent.mm.opensdk.modelbase.BaseResp;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

import java.util.HashMap;
import java.util.Map;

/**
 * 微信支付结果的分发：WXPayEntryActivity 收到的结果交给所有订阅者
 */
public class WxPayResultEvent {

    private static final WxPayResultEvent instance = new WxPayResultEvent();

    /**
     * toSerialized lets handleResult be called from any thread without breaking the subject's
     * ordering rules.
     */
    private final Subject<Object> subject = PublishSubject.create().toSerialized();
    private final Map<String, Disposable> disposables = new HashMap<>();

    public static WxPayResultEvent getInstance() {
        return instance;
    }

    public <T> Disposable subscribe(Class<T> type, Consumer<T> onNext, Consumer<Throwable> onError) {
        return subject.ofType(type).subscribe(onNext, onError);
    }

    /**
     * Keyed holder for subscriptions: adding under an existing key disposes the older Disposable
     * first, so each key holds at most one.
     */
    public synchronized void addDisposable(String key, Disposable disposable) {
        remove(key);
        disposables.put(key, disposable);
    }

    public synchronized void remove(String key) {
        Disposable disposable = disposables.remove(key);
        if (disposable != null) {
            disposable.dispose();
        }
    }

    public void handleResult(BaseResp resp) {
        subject.onNext(resp);
    }
}
