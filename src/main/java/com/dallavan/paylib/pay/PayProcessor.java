/*
 * Runs one payment end to end: doPay posts a create-order request built from the Builder-supplied
 * name, mobile, hospital code, body, pay type and extras while showing a dialog, checkOrder
 * validates the returned order, and dispatchPay hands it to Alipay, WeChat or the HPay SDK by pay
 * type. A successful channel result triggers a second request that notifies the backend with the
 * trade number, and its outcome goes to PayCallback; channel success or failure goes to the
 * optional PayResultListener. The instance fields payType, tradeNo and disposable are written
 * during this chain and read by later steps, so checkOrder, dispatchPay and isSpecialType rely on
 * doPay having set payType first.
 */
package com.dallavan.paylib.pay;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dallavan.paylib.PayConfig;
import com.dallavan.paylib.UserType;
import com.dallavan.paylib.callback.PayCallback;
import com.dallavan.paylib.callback.PayResultListener;
import com.dallavan.paylib.net.BaseObserver2;
import com.dallavan.paylib.net.RetrofitClient;
import com.dallavan.paylib.model.BaseHttpResultVo;
import com.dallavan.paylib.model.FinalPayResult;
import com.dallavan.paylib.model.PayOrderVo;
import com.dallavan.paylib.model.PayTypeVo;
import com.dallavan.paylib.model.WxTradeInfo;
import com.dallavan.paylib.model.pay.PayBodyVo;
import com.dallavan.paylib.pay.channel.AlipayClient;
import com.dallavan.paylib.pay.wx.WxPayClient;
import com.dallavan.paylib.pay.wx.WxPayClient.WxPayRequest;
import com.dallavan.paylib.pay.channel.alipay.AlipayResult;
import com.dallavan.paylib.pay.wx.callback.WxPayResultEvent;
import com.dallavan.paylib.pay.channel.wechat.WxPayResult;
import com.dallavan.paylib.util.RxSchedulers;
import com.dallavan.paylib.view.PayDialog;
import com.healthpay.payment.hpaysdk.HPayAPIFactory;
import com.healthpay.payment.hpaysdk.interfaces.HPayResultListener;
import com.tencent.mm.opensdk.modelbase.BaseResp;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * 默认的支付处理：创建支付订单、调起支付，并在支付成功后通知后台支付结果。
 */

public class PayProcessor implements PayExecutor {

    private final String name;
    private final String mobile;
    private final String hospitalCode;
    private final PayBodyVo body;
    private final int appType;
    /**
     * JSON parsed into PayTypeVo in doPay; its payType selects the channel and whether pacid is
     * sent.
     */
    private final String payTypeJson;
    /**
     * Optional JSON object whose entries are merged into the create-order parameters after the
     * fixed ones, so a matching key replaces a fixed value such as amt, though payType and pacid
     * are put afterwards and win.
     */
    private String extraParams;
    /**
     * Used both to attach the dialog and as the context for the Alipay and HPay SDK calls.
     */
    private final Activity activity;

    /**
     * Copies the Builder's fields without validation; missing required values are only detected
     * when doPay runs.
     */
    private PayProcessor(Builder builder) {
        name = builder.name;
        mobile = builder.mobile;
        hospitalCode = builder.hospitalCode;
        body = builder.body;
        appType = builder.appType;
        payTypeJson = builder.payTypeJson;
        extraParams = builder.extra;
        activity = builder.activity;
    }


    /**
     * 默认支付
     *
     * @param amount     支付金额
     * @param hPayResultListener 支付结果回调监听
     * @param listener   回调监听
     */
    @Override
    public void doPay(double amount, @Nullable PayResultListener hPayResultListener, PayCallback listener) {
        final PayDialog dialog = new PayDialog().attach(activity);
        dialog.setCancelable(true);
        // Cancelling the dialog disposes the subscription saved in onSubscribed, stopping
        // whichever stage of the chain is still running.
        dialog.setOnDialogCancelListener(new PayDialog.OnDialogCancelListener() {
            @Override
            public void onCancel() {
                // disposable is only set once the chain's onSubscribed runs, so a cancel before
                // that does nothing.
                if (disposable != null) {
                    disposable.dispose();
                }
            }
        });
        final PayProcessor self = this;
        // A missing pay type, body or hospital code throws a RuntimeException straight to the
        // caller instead of reporting through either listener.
        if (payTypeJson == null || body == null || hospitalCode == null) {
            throw new RuntimeException("\u8bf7\u8bbe\u7f6e\u5b8c\u6210\u7684\u53c2\u6570");
        }

        // The body is serialized once and parsed back so the same content is available both as a
        // JSON string and as a generic Map.
        String bodyStr = JSON.toJSONString(body);
        Map<String, Object> map = JSON.parseObject(bodyStr, Map.class);
        Map<String, String> headers = new HashMap<>();
        // The header names the backend operation; the notify step below sends the same header with
        // a different value.
        headers.put("X-Service-Method", "createPaymentOrder");
        Map<String, Object> paramMap = new HashMap<String, Object>();

        paramMap.put("hospitalCode", hospitalCode);
        // amt is the double rendered by String.valueOf, so 12.5 becomes "12.5" and 10 becomes
        // "10.0".
        paramMap.put("amt", String.valueOf(amount));
        // The JKCS user type gets the body as a nested object, any other user type gets it as an
        // embedded JSON string.
        paramMap.put("body", PayConfig.getUserType() == UserType.JKCS ? map : bodyStr);
        paramMap.put("mobile", mobile);
        paramMap.put("name", name);
        paramMap.put("appType", 1);

        //把其它除activity hospitalCode id 以外的所有的可能的参数都添加上
        if (!TextUtils.isEmpty(extraParams)) {
            // The null and size checks make an extra string that parses to nothing or to an empty
            // object add no keys.
            JSONObject extra = JSON.parseObject(extraParams);
            if (extra != null && extra.entrySet() != null && extra.entrySet().size() > 0) {
                for (Map.Entry<String, Object> entry : extra.entrySet()) {
                    paramMap.put(entry.getKey(), entry.getValue());
                }
            }
        }


        // If payTypeJson parses to null, payType keeps its earlier value (null on a fresh
        // instance), no payType is sent, and dispatchPay falls to the HPay branch.
        PayTypeVo payTypeVo = JSON.parseObject(payTypeJson, PayTypeVo.class);

        if (payTypeVo != null) {
            payType = payTypeVo.payType;
            paramMap.put("payType", this.payType);
            // pacid is sent only for the four codes listed in isSpecialType.
            if (isSpecialType()) {
                paramMap.put("pacid", payTypeVo.pacid);
            }
        }

        String paramsStr = JSON.toJSONString(paramMap);
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), paramsStr);
        RetrofitClient.getApiService().createPayOrder(headers, "api/auth/pay/generatePaySignature", body)

                .compose(RxSchedulers.transformer())

                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        // Runs at subscription time, so the dialog is visible before the
                        // create-order response arrives.
                        dialog.showLoading("\u652f\u4ed8\u4e2d . . .");
                    }
                })

                .filter(response -> self.checkOrder(hPayResultListener, dialog, response))

                .flatMap(response -> self.dispatchPay(response))

                .filter(new Predicate<FinalPayResult>() {
                    // Channel result gate: on success the listener is told and the dialog switches
                    // to a second message; on failure the dialog closes, the failure message is
                    // reported, and returning false means no item reaches onNextValue, so
                    // PayCallback is not called.
                    @Override
                    public boolean test(FinalPayResult result) throws Exception {

                        if (result.isSucceed) {
                            if (hPayResultListener != null) hPayResultListener.onPaySucceed();
                            // The dialog becomes non-cancelable so the user can no longer dispose
                            // the chain while the notify request is in flight, since cancel is
                            // what calls dispose.
                            dialog.setCancelable(false);
                            dialog.showMessage("\u652f\u4ed8\u7ed3\u679c\u786e\u8ba4\u4e2d. . .");
                        } else {
                            dialog.dismiss();
                            if (hPayResultListener != null) hPayResultListener.onPayFailed(result.resultMsg);
                        }
                        return result.isSucceed;
                    }
                })

                .observeOn(Schedulers.io())

                .flatMap(new Function<FinalPayResult, ObservableSource<BaseHttpResultVo>>() {
                    @Override
                    public ObservableSource<BaseHttpResultVo> apply(FinalPayResult result) throws Exception {
                        // Runs on the io scheduler and sends only the tradeNo field, which
                        // dispatchPay set earlier in the same chain.
                        Map<String, String> headers = new HashMap<>();
                        headers.put("X-Service-Method", "notifyPayResult");

                        Map<String, String> params = new HashMap<>();
                        params.put("tradeNo", tradeNo);

                        String text = JSON.toJSONString(params);
                        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), text);
                        return RetrofitClient.getApiService().notifyPayResult(headers, "api/auth/pay/payProcessTrade", body);
                    }
                })

                .observeOn(AndroidSchedulers.mainThread())

                .subscribe(new BaseObserver2<BaseHttpResultVo>() {
                    @Override
                    protected void onSubscribed(Disposable d) {
                        // Stored on the instance so the dialog's cancel listener can dispose it; a
                        // second doPay on the same instance overwrites it.
                        self.disposable = d;
                    }

                    @Override
                    protected void onNextValue(BaseHttpResultVo response) {
                        dialog.dismiss();
                        // Same success codes as ResultChecker: 200 or 1 means the backend
                        // confirmed; otherwise message, falling back to msg, and the trade number
                        // go to onPayNotConfirmed.
                        if (response.code == 200 || response.code == 1) {
                            listener.onPayConfirmed();
                        } else {
                            listener.onPayNotConfirmed(response.message != null ? response.message : response.msg, tradeNo);
                        }
                        // Removes the WeChat result subscription that payWithHPay registered under
                        // "wxpay"; the error path does the same.
                        WxPayResultEvent.getInstance().remove("wxpay");
                    }

                    @Override
                    protected void onErrorOccurred(Throwable t) {
                        dialog.dismiss();
                        // Any error in the chain, such as a failed create-order or notify call or
                        // an exception thrown inside a stage, lands here with the current tradeNo,
                        // which is null on a fresh instance if the order step failed first.
                        listener.onPayNotConfirmed(t.getMessage(), tradeNo);
                        WxPayResultEvent.getInstance().remove("wxpay");
                    }
                });

    }

    /**
     * Used as a filter; the order payload may sit in data or body. Alipay and WeChat types (2, 3,
     * 7-3, 7-8) need tradeNo and tradeInfo, every other type goes to HPay and needs non-empty
     * appPayUrl and developerId. On a missing field it reports msg, falling back to message,
     * closes the dialog and returns false. These code lists must stay in step with dispatchPay,
     * which routes by the same codes.
     */
    private boolean checkOrder(@Nullable PayResultListener hPayResultListener, PayDialog dialog, BaseHttpResultVo response) throws Exception {
        PayOrderVo payOrder = (PayOrderVo) (response.data != null ? response.data : response.body);
        if ("2".equals(payType) || "3".equals(payType) || "7-3".equals(payType) || "7-8".equals(payType)) {
            if (payOrder == null || payOrder.tradeNo == null || payOrder.tradeInfo == null) {
                if (hPayResultListener != null) hPayResultListener.onPayFailed(response.msg != null ? response.msg : response.message);
                dialog.dismiss();
                return false;
            }
        } else {
            if (payOrder == null || TextUtils.isEmpty(payOrder.appPayUrl) || TextUtils.isEmpty(payOrder.developerId)) {
                if (hPayResultListener != null) hPayResultListener.onPayFailed(response.msg != null ? response.msg : response.message);
                dialog.dismiss();
                return false;
            }
        }
        return true;
    }

    /**
     * payOrder is non-null here only because checkOrder filtered first. tradeNo is stored on the
     * instance for the notify and error paths, then 2 and 7-8 go to Alipay, 3 and 7-3 to WeChat,
     * and everything else, including a null payType, to HPay.
     */
    private ObservableSource<FinalPayResult> dispatchPay(BaseHttpResultVo response) throws Exception {
        PayOrderVo payOrder = (PayOrderVo) (response.data != null ? response.data : response.body);
        tradeNo = payOrder.tradeNo;
        if ("2".equals(payType) || "7-8".equals(payType)) {
            // 支付宝
            return payWithAlipay(payOrder);
        } else if ("3".equals(payType) || "7-3".equals(payType)) {
            // 微信
            return payWithWeChat(payOrder);
        } else {
            // HPay
            return payWithHPay(activity, payOrder);
        }
    }

    /**
     * 通过 HPay SDK 进行微信或者支付宝支付
     *
     * @param context
     * @param order
     * @return 支付结果
     */
    public Observable<FinalPayResult> payWithHPay(final Context context, final PayOrderVo order) {
        // Emits a FinalPayResult from one of two sources: a WeChat BaseResp delivered through
        // WxPayResultEvent, after which the emitter completes, or the HPay SDK listener. The
        // WeChat subscription is registered under "wxpay" so doPay's observer can remove it when
        // the flow ends.
        return Observable.create(new ObservableOnSubscribe<FinalPayResult>() {
            @Override
            public void subscribe(final ObservableEmitter<FinalPayResult> emitter) throws Exception {
                Disposable wechatsubscribe = WxPayResultEvent.getInstance().subscribe(BaseResp.class, new Consumer<BaseResp>() {
                    @Override
                    public void accept(BaseResp baseResp) throws Exception {
                        handleResp(baseResp);
                    }

                    public void handleResp(BaseResp baseResp) {
                        FinalPayResult result = new FinalPayResult();
                        result.resultMsg = baseResp.errStr;
                        // errCode 0 counts as success; any other value is a failure reported with
                        // errStr as the message.
                        result.isSucceed = baseResp.errCode == 0;
                        emitter.onNext(result);
                        emitter.onComplete();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        handleError(throwable);
                    }

                    public void handleError(Throwable throwable) {
                        // Errors from the event stream are only logged and are not forwarded to
                        // the emitter.
                        Log.e("NewsMainPresenter", throwable.toString());
                    }
                });
                WxPayResultEvent.getInstance().addDisposable("wxpay", wechatsubscribe);
                HPayResultListener listener = new HPayResultListener() {
                    @Override
                    public void result(String code, String resultMsg) {
                        FinalPayResult result = new FinalPayResult();
                        result.resultMsg = resultMsg;
                        // "1001" is the only HPay code treated as success; the SDK's message is
                        // passed through either way.
                        result.isSucceed = "1001".equals(code);
                        emitter.onNext(result);
                    }
                };
                // The SDK is built from developerId and appPayUrl, which checkOrder required to be
                // non-empty; sign and encryptData are passed through unchecked.
                HPayAPIFactory.createHPayApi(order.developerId, order.appPayUrl)
                        .doPay(context, order.sign, order.encryptData, listener);
            }
        });
    }

    // 支付宝
    /**
     * 支付宝支付
     *
     * @param vo 后台返回的，调我们支付的参数体
     * @return 支付宝支付结果
     */
    public Observable<FinalPayResult> payWithAlipay(PayOrderVo vo) {
        // tradeInfo is handed to AlipayClient as is, and the AlipayResult is reduced to the
        // FinalPayResult that doPay's success filter reads.
        return new AlipayClient()
                .pay(activity, vo.tradeInfo)
                .execute()
                .map(new Function<AlipayResult, FinalPayResult>() {
                    @Override
                    public FinalPayResult apply(AlipayResult alipayResult) throws Exception {
                        return toResult(alipayResult);
                    }
                });
    }

    /**
     * Copies only the success flag and message, which is all doPay's filter uses.
     */
    private static FinalPayResult toResult(AlipayResult alipayResult) throws Exception {
        FinalPayResult result = new FinalPayResult();
        result.isSucceed = alipayResult.isSucceed();
        result.resultMsg = alipayResult.getResultMsg();

        return result;
    }

    // 微信
    public Observable<FinalPayResult> payWithWeChat(PayOrderVo vo) {
        // For WeChat, tradeInfo is itself a JSON string parsed into the six request fields; a
        // tradeInfo that parses to null makes info.appid throw, and that exception ends in
        // onErrorOccurred as not confirmed.
        WxTradeInfo info = JSON.parseObject(vo.tradeInfo, WxTradeInfo.class);
        WxPayRequest payRequest = new WxPayRequest(info.appid, info.partnerid, info.noncestr, info.timestamp, info.prepayid, info.sign);
        return WxPayClient.getInstance().request(payRequest)
                .execute()
                .map(new Function<WxPayResult, FinalPayResult>() {
                    @Override
                    public FinalPayResult apply(WxPayResult wxResult) throws Exception {
                        return toResult(wxResult);
                    }
                });
    }

    /**
     * Same reduction as the Alipay overload, for the WeChat result type.
     */
    private static FinalPayResult toResult(WxPayResult wxResult) throws Exception {
        FinalPayResult result = new FinalPayResult();
        result.isSucceed = wxResult.isSucceed();
        result.resultMsg = wxResult.getResultMsg();

        return result;
    }


    /**
     * 这些支付类型下单时需要额外传 pacid
     */
    private boolean isSpecialType() {
        // Of these four codes, 7-3 and 7-8 also take the WeChat and Alipay branches in
        // dispatchPay, while 7-16 and 7-17 go to HPay.
        return "7-3".equals(payType) || "7-8".equals(payType) || "7-16".equals(payType) | "7-17".equals(payType);
    }


    /**
     * Mutable builder whose constructor sets only activity. body, hospitalCode and payTypeJson
     * must be set before doPay or it throws; name, mobile and extra may stay null. appType has no
     * setter and stays 0 unless the public field is assigned.
     */
    public static class Builder {
        public String name;
        public String mobile;
        public String hospitalCode;
        public PayBodyVo body;

        public Activity activity;
        public String payTypeJson;
        public String extra;
        public int appType;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        /**
         * Expects a JSON object string whose keys are merged into the create-order request.
         */
        public Builder setExtra(String extraParams) {
            this.extra = extraParams;
            return this;
        }

        /**
         * Expects JSON that maps to PayTypeVo; for example {"payType":"3"} routes the payment to
         * WeChat.
         */
        public Builder setPayTypeJson(String payTypeJson) {
            this.payTypeJson = payTypeJson;
            return this;
        }

        public Builder setMobile(String mobile) {
            this.mobile = mobile;
            return this;
        }

        public Builder setName(String name) {
            this.name = name;
            return this;
        }

        public Builder setBody(PayBodyVo body) {
            this.body = body;
            return this;
        }

        public Builder setHospitalCode(String hospitalCode) {
            this.hospitalCode = hospitalCode;
            return this;
        }

        /**
         * Each PayProcessor holds its own payType, tradeNo and disposable, so overlapping payments
         * need separate instances.
         */
        public PayProcessor build() {
            return new PayProcessor(this);
        }

    }

    /**
     * Set in doPay from payTypeJson and read by checkOrder, dispatchPay and isSpecialType.
     */
    private String payType;
    /**
     * Subscription of the current doPay chain, saved in onSubscribed and disposed by the dialog's
     * cancel listener.
     */
    private Disposable disposable;
    /**
     * Trade number of the current order, set by dispatchPay and sent both in the notify request
     * and to onPayNotConfirmed.
     */
    private String tradeNo;
}
