/*
 * Failure screen shown after a payment that was not confirmed. The retry button queries the trade
 * result for outTradeNo. A successful query posts PaySuccessEvent, opens PaySuccessActivity with
 * the received flags and closes this screen. A failed query only shows its error, so the user can
 * retry again.
 */
package com.dallavan.basepay.activity;

import android.os.Bundle;
import android.view.View;

import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.dallavan.baselib.event.Event;
import com.dallavan.baselib.util.ToastUtil;
import com.dallavan.basepay.R;
import com.dallavan.common.activity.base.BaseActivity;
import com.dallavan.common.model.FamilyVo;
import com.dallavan.common.network.HttpRequest;
import com.dallavan.common.util.ClickUtil;

import org.greenrobot.eventbus.EventBus;

@Route(path = "/basepay/PayFailedActivity")
public class PayFailedActivity extends BaseActivity {

    @Autowired(name = "isCloud")
    boolean isCloud;

    @Autowired(name = "outTradeNo")
    String outTradeNo;

    @Autowired(name = "familyVo")
    FamilyVo familyVo;

    @Autowired(name = "isFromAppointPay")
    boolean isFromAppointPay;

    /**
     * Created on the first retry and reused afterwards, so the dialog's cancel targets the query
     * that was executed.
     */
    private HttpRequest queryRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.basepay_activity_failed);
        setupToolbar();
        initListeners();
    }

    private void initListeners() {
        ClickUtil.setOnClickListener(findViewById(R.id.retry_tv), this::onRetryClick);
    }

    private void onRetryClick(View v) {
        queryPayResult();
    }

    private void setupToolbar() {
        initToolbar("支付失败");
    }

    private void cancelQuery() {
        queryRequest.cancel();
    }

    protected void queryPayResult() {
        // Cancelling the dialog cancels the query. onFinish dismisses the dialog when the query
        // ends.
        showLoadingDialog("支付结果查询中...", this::cancelQuery);

        if (queryRequest == null) {
            queryRequest = new HttpRequest();
        }
        queryRequest.setType(HttpRequest.RequestType.FORM)
                .setUrl("auth/agPay/payProcessTrade")
                .addParam("outTradeNo", outTradeNo)
                .onSuccess(this::onQuerySuccess)
                .onFail(PayFailedActivity::onQueryError)
                .onFinish(this::dismissLoadingDialog)
                .execute(this);
    }

    /**
     * Any success callback is taken as paid, and the result body is not inspected.
     */
    private void onQuerySuccess(String statusCode, String result, String msg) {
        ToastUtil.showLong("支付成功");
        navigateToSuccess();
    }

    private static void onQueryError(int statusCode, String error) {
        ToastUtil.show(error);
    }

    private void navigateToSuccess() {
        // CommonPayActivity listens for the same tag, so the pay screen left open behind this one
        // closes.
        EventBus.getDefault().post(new Event<>("PaySuccessEvent"));
        // Forwards isCloud, familyVo and isFromAppointPay, which the success page uses to pick its
        // button text and destination.
        ARouter.getInstance().build("/basepay/PaySuccessActivity")
                .withBoolean("isCloud", isCloud)
                .withParcelable("familyVo", familyVo)
                .withBoolean("isFromAppointPay", isFromAppointPay)
                .navigation();
        finish();
    }
}
