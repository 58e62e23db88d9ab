/*
 * Wraps an Android CountDownTimer that ticks every second; each tick turns the remaining time into
 * whole seconds and writes minutes and seconds as two-digit text. Both TextViews must be set
 * before start().
 */
package com.dallavan.basepay.timer;

import android.os.CountDownTimer;
import android.widget.TextView;

import java.util.Locale;

/**
 * 支付倒计时：按秒把剩余的分、秒写到两个 TextView，到时执行 onFinish
 */
public class CountdownTimer {

    private TextView minuteView;
    private TextView secondView;
    private Runnable onFinish;
    private CountDownTimer timer;

    public CountdownTimer setMinuteView(TextView minuteView) {
        this.minuteView = minuteView;
        return this;
    }

    public CountdownTimer setSecondView(TextView secondView) {
        this.secondView = secondView;
        return this;
    }

    public CountdownTimer setOnFinish(Runnable onFinish) {
        this.onFinish = onFinish;
        return this;
    }

    /**
     * @param seconds 剩余秒数
     */
    public void start(long seconds) {
        // Stops any running countdown so two timers don't write the same views.
        cancel();
        // Shows the starting value at once instead of waiting for the first tick.
        show(seconds);
        timer = new CountDownTimer(seconds * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Rounds up: 59001 ms left shows 60 s, so the display does not run a second ahead.
                show((millisUntilFinished + 999) / 1000);
            }

            @Override
            public void onFinish() {
                show(0);
                if (onFinish != null) {
                    onFinish.run();
                }
            }
        }.start();
    }

    public void cancel() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    private void show(long seconds) {
        // 125 s shows "02" and "05"; 100 minutes or more print three digits.
        minuteView.setText(String.format(Locale.US, "%02d", seconds / 60));
        secondView.setText(String.format(Locale.US, "%02d", seconds % 60));
    }
}
