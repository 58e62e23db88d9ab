/*
 * Confirms and starts payment for one application. The record arrives as a BlfyApplyRecordVo in
 * "key2"; if that is absent, the needed fields are copied from a detail object in "key1". The page
 * shows the fees and the remaining payment time, and the confirm button calls the inherited pay
 * method. On success it posts BlfyPaySuccessEvent, which closes ApplyRecordDetailActivity, and
 * opens the success screen; otherwise it opens the failure screen.
 */
package com.dallavan.blfy.activity;

import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.dallavan.baselib.event.Event;
import com.dallavan.baselib.util.ToastUtil;
import com.dallavan.blfy.R;
import com.dallavan.blfy.activity.base.BasePayActivity;
import com.dallavan.blfy.model.BlfyApplyRecordDetailVo;
import com.dallavan.blfy.model.BlfyApplyRecordVo;
import com.dallavan.blfy.util.CountdownController;
import com.dallavan.blfy.util.IntentHelper;
import com.dallavan.blfy.util.PriceFormatter;
import com.dallavan.blfy.view.BottomPayLayout;
import com.dallavan.paylib.callback.PayCallback;
import com.dallavan.paylib.model.pay.BLFYBodyVo;
import com.dallavan.paylib.model.pay.PayBodyVo;

import org.greenrobot.eventbus.EventBus;

/**
 * 病历复印，确认支付
 */
@Route(path = "/blfy/BlfyConfirmPayActivity")
public class BlfyConfirmPayActivity extends BasePayActivity {
    private BottomPayLayout bottomPayLayout;

    /**
     * Set only by onPayTimeout; once true, onConfirmPay refuses to pay.
     */
    private boolean paymentTimedOut;
    private CountdownController countDownTimer;
    /**
     * Single source for the record id, fees and payment timing on this screen.
     */
    private BlfyApplyRecordVo applyRecord;

    private PayCallback payCallback = new PayCallback() {
        @Override
        public void onPayConfirmed() {
            // The event is posted before navigating, so listening screens such as the detail page
            // close.
            EventBus.getDefault().post(new Event<>("BlfyPaySuccessEvent"));
            IntentHelper.startActivity(BlfyConfirmPayActivity.this.mContext, BlfyPaySuccessActivity.class);
            BlfyConfirmPayActivity.this.finish();
        }
        @Override
        public void onPayNotConfirmed(String errorMsg, String tradeCode) {
            ToastUtil.showLong(errorMsg);
            // The trade code is passed on to the failure screen as an extra.
            IntentHelper.startActivityWithExtra(BlfyConfirmPayActivity.this.mContext, BlfyPayFailedActivity.class, tradeCode);
            BlfyConfirmPayActivity.this.finish();
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.blfy_activity_confirm_pay;
    }

    @Override
    protected void initView() {
        BlfyApplyRecordDetailVo detailVo =
                getIntent().getParcelableExtra("key1");
        applyRecord = getIntent().getParcelableExtra("key2");
        // "key2" takes precedence; a detail from "key1" is used only when no record was passed.
        if (applyRecord == null && detailVo != null) {
            applyRecord = new BlfyApplyRecordVo();
            applyRecord.copyApplyRecordId = detailVo.copyApplyRecordId;
            applyRecord.copyApplyPayTimeEnd = detailVo.copyApplyPayTimeEnd;
            // Copied together with copyApplyPayTimeEnd; the detail screen rebased both just before
            // launching, so elapsed time is counted from that launch.
            applyRecord.localCurrentTime = detailVo.localCurrentTime;
            applyRecord.totalFee = detailVo.totalFee;
            applyRecord.copyFee = detailVo.copyFee;
            applyRecord.distributionFee = detailVo.distributionFee;
            applyRecord.hospitalizationNumber = detailVo.hospitalizationNumber;
        }

        initToolbar("\u652f\u4ed8\u786e\u8ba4");

        TextView totalCostTv = (TextView) findViewById(R.id.total_cost_tv);
        TextView printCostTv = (TextView) findViewById(R.id.print_cost_tv);
        TextView sendCostTv = (TextView) findViewById(R.id.send_cost_tv);
        totalCostTv.setText(PriceFormatter.buildSpannable(applyRecord.totalFee, 12, 14));
        printCostTv.setText(PriceFormatter.buildSpannable(applyRecord.copyFee, 12, 14));
        sendCostTv.setText(PriceFormatter.buildSpannable(applyRecord.distributionFee, 12, 14));

        bottomPayLayout = (BottomPayLayout) findViewById(R.id.pay_bottom_layout);
        // The amount shown here is the same totalFee that onConfirmPay passes to pay.
        bottomPayLayout.setAmount(applyRecord.totalFee);
        setupCountdown();
        bindConfirmClick();
    }

    @Override
    protected PayBodyVo getPayBody() {
        BLFYBodyVo vo = new BLFYBodyVo();
        // The payment body carries the application id as caseHistoryId.
        vo.caseHistoryId = applyRecord.copyApplyRecordId;
        return vo;
    }

    private void setupCountdown() {
        long elapsedMs = System.currentTimeMillis() - applyRecord.localCurrentTime;
        // Same formula as the detail screen. Example: 780 s left and 5000 ms elapsed gives 775000
        // ms.
        long remainingMs = applyRecord.copyApplyPayTimeEnd * 1000 - elapsedMs;
        // If no time is left, no timer starts and paymentTimedOut stays false, so confirm depends
        // only on copyApplyPayTimeEnd.
        if (remainingMs <= 0) {
            return;
        }

        TextView hourTv = (TextView) findViewById(R.id.hour_tv);
        TextView minuteTv = (TextView) findViewById(R.id.minute_tv);
        TextView secondTv = (TextView) findViewById(R.id.second_tv);
        countDownTimer = new CountdownController();
        countDownTimer.setHourView(hourTv)
                .setMinuteView(minuteTv)
                .setSecondView(secondTv)
                .setTimeOutListener(() -> onPayTimeout())
                .startCountdown(remainingMs / 1000);
    }

    private void onPayTimeout() {
        paymentTimedOut = true;
        ToastUtil.show("\u652f\u4ed8\u8d85\u65f6");
    }

    private void bindConfirmClick() {
        bottomPayLayout.setOnConfirmClickListener(() -> onConfirmPay());
    }

    private void onConfirmPay() {
        // Pays only if the record had positive remaining seconds and the countdown has not fired;
        // otherwise it shows a toast.
        if (applyRecord.copyApplyPayTimeEnd > 0 && !paymentTimedOut) {
            pay(applyRecord.totalFee, payCallback);
        } else {
            ToastUtil.show("\u652f\u4ed8\u5012\u8ba1\u65f6\u7ed3\u675f\uff0c\u65e0\u6cd5\u652f\u4ed8");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (countDownTimer != null) {
            countDownTimer.cancelCountdown();
        }
    }

    @Override
    protected String getPayDescription() {
        return "10";
    }
}
