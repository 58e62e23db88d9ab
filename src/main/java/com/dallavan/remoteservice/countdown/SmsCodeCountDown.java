/*
 * Counts down and, on each tick, writes the remaining time into an optional TextView, then calls
 * an optional listener when the timer ends. The two setters return this so they can be chained
 * after construction, and either may be left unset, in which case that output is skipped.
 */
package com.dallavan.remoteservice.countdown;

import android.annotation.SuppressLint;
import android.os.CountDownTimer;
import android.widget.TextView;

public class SmsCodeCountDown extends CountDownTimer {
    private TextView tipView;
    private TimeoutListener timeoutListener;

    public SmsCodeCountDown(long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
    }

    public SmsCodeCountDown setView(TextView tipView) {
        this.tipView = tipView;
        return this;
    }

    public SmsCodeCountDown setTimeoutListener(TimeoutListener timeoutListener) {
        this.timeoutListener = timeoutListener;
        return this;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onTick(long millisUntilFinished) {
        if (tipView != null) {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("（剩余");
            // Minutes are the whole minutes left and seconds are the remainder within the minute.
            // For example, 125000 ms gives "02" minutes and "05" seconds. Minutes are not capped
            // at 59.
            stringBuilder.append(padTwoDigits(millisUntilFinished / (1000 * 60)));
            stringBuilder.append("分");
            stringBuilder.append(padTwoDigits((millisUntilFinished / 1000) % 60));
            stringBuilder.append("秒）");
            tipView.setText(stringBuilder.toString());
        }
    }

    private String padTwoDigits(long count) {
        // Single digits get a leading zero; values of 10 or more, including three-digit minute
        // counts, are written as they are.
        if (count < 10)
            return "0" + count;
        else
            return String.valueOf(count);
    }

    @Override
    public void onFinish() {
        // Without a listener, the finish passes silently and the tip text keeps its last tick
        // value.
        if (timeoutListener != null) {
            timeoutListener.timeout();
        }
    }

    public interface TimeoutListener {
        void timeout();
    }
}
