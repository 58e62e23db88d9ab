/*
 * Singleton that launches a WeChat payment and turns its asynchronous answer into an Observable.
 * Callers set a WxPayRequest with request() and then call execute(). On subscription, execute
 * first listens on WxPayResultEvent for the next BaseResp, then registers the app and sends a
 * PayReq built from the request. When sendReq returns false, a PayResp carrying ERR_SENT_FAILED is
 * emitted at once instead of waiting. init must have stored the Application beforehand, and
 * release detaches the API made by the latest execute.
 */
package com.dallavan.paylib.pay.wx;

import android.app.Application;

import com.dallavan.paylib.pay.channel.wechat.WxPayResult;
import com.dallavan.paylib.pay.wx.callback.WxPayResultEvent;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import io.reactivex.Observable;

/**
 * 微信支付：向微信发起支付请求，结果由 WXPayEntryActivity 经 WxPayResultEvent 送回。
 * 微信未能调起时直接返回失败。
 */
public class WxPayClient {

    private static WxPayClient instance;

    private Application application;
    private IWXAPI wxApi;
    /**
     * The latest request set. execute copies it when called, so a later request() does not change
     * an Observable that already exists.
     */
    private WxPayRequest payRequest;

    public static synchronized WxPayClient getInstance() {
        if (instance == null) {
            instance = new WxPayClient();
        }
        return instance;
    }

    public static void init(Application application) {
        getInstance().application = application;
    }

    /**
     * 当前支付请求的微信 appId
     */
    public String getAppId() {
        return payRequest != null ? payRequest.appId : null;
    }

    public WxPayClient request(WxPayRequest request) {
        payRequest = request;
        return this;
    }

    public Observable<WxPayResult> execute() {
        // Captured before create() so the lambda uses this request even if it is subscribed after
        // another request() call.
        final WxPayRequest request = payRequest;
        return Observable.create(emitter -> {
            // Listening starts before sendReq, so a reply that arrives quickly cannot be missed.
            // Disposing the emitter also ends this subscription, and only BaseResp items get
            // through the type filter.
            emitter.setDisposable(WxPayResultEvent.getInstance().subscribe(BaseResp.class, resp -> {
                emitter.onNext(new WxPayResult(resp));
                emitter.onComplete();
            }, emitter::onError));
            // Each subscription creates a new IWXAPI and overwrites the field, so release detaches
            // only the most recent one.
            wxApi = WXAPIFactory.createWXAPI(application, request.appId);
            wxApi.registerApp(request.appId);
            PayReq req = new PayReq();
            req.appId = request.appId;
            req.partnerId = request.partnerId;
            req.prepayId = request.prepayId;
            req.nonceStr = request.nonceStr;
            req.timeStamp = request.timeStamp;
            req.packageValue = "Sign=WXPay";
            req.sign = request.sign;
            if (!wxApi.sendReq(req)) {
                PayResp resp = new PayResp();
                resp.errCode = BaseResp.ErrCode.ERR_SENT_FAILED;
                emitter.onNext(new WxPayResult(resp));
                emitter.onComplete();
            }
        });
    }

    /**
     * Safe to call repeatedly: the null check and the reset make a second call do nothing.
     */
    public void release() {
        if (wxApi != null) {
            wxApi.detach();
            wxApi = null;
        }
    }

    /**
     * 调起微信支付的参数
     */
    public static class WxPayRequest {
        final String appId;
        final String partnerId;
        final String nonceStr;
        final String timeStamp;
        final String prepayId;
        final String sign;

        public WxPayRequest(String appId, String partnerId, String nonceStr, String timeStamp, String prepayId, String sign) {
            this.appId = appId;
            this.partnerId = partnerId;
            this.nonceStr = nonceStr;
            this.timeStamp = timeStamp;
            this.prepayId = prepayId;
            this.sign = sign;
        }
    }
}
