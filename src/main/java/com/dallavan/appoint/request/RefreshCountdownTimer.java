package com.dallavan.appoint.request;

import android.annotation.SuppressLint;
import android.os.CountDownTimer;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dallavan.common.util.LogUtils;

/**
 * 刷新倒计时
 */
public class RefreshCountdownTimer extends CountDownTimer {

    private TextView tipView;
    private SwipeRefreshLayout.OnRefreshListener refreshListener;

    /**
     * @param millisInFuture    The number of millis in the future from the call
     *                          to {@link #start()} until the countdown is done and {@link #onFinish()}
     *                          is called.
     * @param countDownInterval The interval along the way to receive
     *                          {@link #onTick(long)} callbacks.
     */
    public RefreshCountdownTimer(long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
    }

    public RefreshCountdownTimer setTipView(TextView tipView) {
        this.tipView = tipView;
        return this;
    }

    public RefreshCountdownTimer setRefreshListener(SwipeRefreshLayout.OnRefreshListener listener) {
        refreshListener = listener;
        return this;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onTick(long millisUntilFinished) {
        // Worked example: 125000 ms left gives second 125, finalMin 2 and endSecond 5, so the tip
        // reads "（02分05秒）".
        long second = millisUntilFinished / 1000;
        LogUtils.debug("TAG","剩余" + padTwoDigits(second) + "秒");
        // The tip view and refresh listener are both optional; when null, the display or the
        // refresh is skipped.
        if(tipView != null){
            long finalMin = millisUntilFinished / (60 * 1000);
            long endSecond = second % 60;
            tipView.setText("（" + padTwoDigits(finalMin) + "分"+ padTwoDigits(endSecond) + "秒）");
        }
    }

    /**
     * Only values below 10 get a leading zero; 100 or more keeps all its digits.
     */
    private String padTwoDigits(long num){
        return num < 10 ? "0" + num : String.valueOf(num);
    }

    @Override
    public void onFinish() {
        // Runs once when the countdown ends and triggers the same refresh as a manual pull.
        if(refreshListener != null){
            refreshListener.onRefresh();
        }
    }
}
