/*
 * Result page after a failed payment, where the retry button asks the server to settle the trade
 * again. tradeNo comes from the "key" extra once in onCreate and goes into every query. A query
 * shows a blocking dialog and posts a one-field JSON body with a method header. On success it
 * broadcasts the pay-success event, opens BlfyPaySuccessActivity and finishes. On error it only
 * dismisses the dialog and shows a toast, so the user can tap retry again.
 */
package com.dallavan.blfy.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.dallavan.baselib.event.Event;
import com.dallavan.baselib.util.ToastUtil;
import com.dallavan.blfy.R;
import com.dallavan.blfy.activity.base.BlfyBaseActivity;
import com.dallavan.blfy.util.ClickThrottler;
import com.dallavan.blfy.util.IntentHelper;
import com.dallavan.paylib.util.RxTransformers;
import com.dallavan.paylib.model.BaseHttpResultVo;
import com.dallavan.paylib.net.BaseObserver2;
import com.dallavan.paylib.net.RetrofitClient;

import io.reactivex.disposables.Disposable;

import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.greenrobot.eventbus.EventBus;

/**
 * 支付失败结果页
 */
public class BlfyPayFailedActivity extends BlfyBaseActivity {
    private String tradeNo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.blfy_activity_pay_failed);
        // Read once; every retry reuses this value.
        tradeNo = getIntent().getStringExtra("key");
        initTitle();
        initListeners();
    }

    private void initTitle() {
        initToolbar("支付失败");
    }

    private void initListeners() {
        // Retry goes through ClickThrottler instead of a plain listener, and each accepted tap
        // starts one network query.
        ClickThrottler.throttleClicks(findViewById(R.id.retry_tv), this::queryPayResult);
    }

    private void queryPayResult(View view) {
        showLoadingDialog("支付结果查询中...");
        Map<String, String> headers = new HashMap<>();
        // The server method is chosen by this header together with the path in the post call
        // below.
        headers.put("X-Service-Method", "notifyPayResult");

        Map<String, String> params = new HashMap<>();
        params.put("tradeNo", tradeNo);
        // Serializes to a single-key object, for example {"tradeNo":"T123"} when tradeNo is
        // "T123".
        String bodyJson = JSON.toJSONString(params);
        MediaType mediaType = MediaType.parse("application/json; charset=utf-8");
        RequestBody body = RequestBody.create(mediaType, bodyJson);

        RetrofitClient.getApiService()
                .post(headers, "api/auth/pay/payProcessTrade", body)
                .compose(RxTransformers.ioMain())
                .subscribe(new BaseObserver2<BaseHttpResultVo>() {
                    @Override
                    protected void onSubscribed(Disposable d) {
                    }

                    @Override
                    protected void onNextValue(BaseHttpResultVo vo) {
                        // Any value that reaches onNextValue is treated as a paid trade; no field
                        // of vo is checked.
                        dismissLoadingDialog();
                        //支付成功
                        EventBus.getDefault().post(new Event<>("BlfyPaySuccessEvent"));
                        IntentHelper.startActivity(mContext, BlfyPaySuccessActivity.class);
                        finish();
                    }

                    @Override
                    protected void onErrorOccurred(Throwable error) {
                        dismissLoadingDialog();
                        // Shows the error's own message, or the fixed fallback when that message
                        // is null or empty.
                        ToastUtil.show(TextUtils.isEmpty(error.getMessage()) ? "支付结果查询失败" : error.getMessage());
                    }
                });
    }
}
