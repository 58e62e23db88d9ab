/*
 * Android CountDownTimer that writes the remaining time into a TextView on each tick and triggers
 * a refresh listener when time runs out. Both targets are optional and are set through chained
 * setters. The caller still has to start the timer.
 */
package com.dallavan.blfy.util;

import android.annotation.SuppressLint;
import android.os.CountDownTimer;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * <p>内容摘要: Text控件计时器</p>
 */
public class TextCountdownTimer extends CountDownTimer {
    private TextView textView;
    private SwipeRefreshLayout.OnRefreshListener refreshListener;

    /**
     * @param millisInFuture    总计时时长
     * @param countDownInterval 间隔(多久执行一次)
     */
    public TextCountdownTimer(long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
    }

    /**
     * 设置需要更新UI的Text
     */
    public TextCountdownTimer setTextView(TextView tv) {
        this.textView = tv;
        return this;
    }

    /**
     * 计时结束后刷新
     */
    public TextCountdownTimer setRefreshListener(SwipeRefreshLayout.OnRefreshListener refreshListener) {
        this.refreshListener = refreshListener;
        return this;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onTick(long millisUntilFinished) {
        // 倒计时过程
        if (textView != null) {
            // Remaining milliseconds are split into whole hours, minutes and seconds, dropping the
            // fraction: 3,725,500 ms shows as （01小时02分05秒后关闭）.
            long hour = millisUntilFinished / 1000 / 60 / 60;
            String h = padTwoDigits(hour);
            long minutes = millisUntilFinished / 1000 / 60 % 60;
            String m = padTwoDigits(minutes);
            long seconds = millisUntilFinished / 1000 % 60;
            String s = padTwoDigits(seconds);
            textView.setText("（" + h + "小时" + m + "分" + s + "秒后关闭）");
        }
    }

    /**
     * 补0
     */
    private String padTwoDigits(long temp) {
        // Values under 10 get a leading zero; larger values stay as they are, so 123 hours shows
        // as 123.
        return temp < 10 ? "0" + temp : String.valueOf(temp);
    }

    /**
     * 倒计时结束
     */
    @Override
    public void onFinish() {
        // 计时完毕时触发
        if (refreshListener != null) {
            // Reuses the swipe-refresh callback, so the screen reloads when the countdown ends.
            refreshListener.onRefresh();
        }
    }
}
