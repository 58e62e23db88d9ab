/*
 * Counts a display down to zero in hours, minutes and seconds. startCountdown emits once per
 * second and converts the tick index to remaining seconds. It writes the three views on the main
 * thread and calls the TimeOutListener after the final zero. The subscription is kept in a field
 * so that cancelCountdown can stop it.
 */
package com.dallavan.blfy.util;

import android.widget.TextView;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.concurrent.TimeUnit;

/**
 * <p>内容摘要: 计时器</p>
 */
public class CountdownController {
    private TextView hourView;
    private TextView minuteView;
    private TextView secondView;
    private TimeOutListener timeOutListener;

    public CountdownController setHourView(TextView hourView) {
        this.hourView = hourView;
        return this;
    }

    public CountdownController setMinuteView(TextView minuteView) {
        this.minuteView = minuteView;
        return this;
    }

    public CountdownController setSecondView(TextView secondView) {
        this.secondView = secondView;
        return this;
    }

    public CountdownController setTimeOutListener(TimeOutListener timeOutListener) {
        this.timeOutListener = timeOutListener;
        return this;
    }

    /**
     * Holds the most recent subscription from startCountdown; cancelCountdown disposes only that
     * one.
     */
    private Disposable disposable;

    /**
     * @param seconds 总时间是多少秒，
     */
    public void startCountdown(long seconds) {
        // The first tick fires immediately. With seconds = 3, ticks 0..3 map to 3, 2, 1, 0, so the
        // display starts at the full time and ends at zero.
        Observable.interval(0, 1, TimeUnit.SECONDS)
                .take(seconds + 1)  // 设置总共发送的次数
                .map((aLong) -> remainingTime(seconds, aLong))   // 换算为剩余秒数
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Long>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        disposable = d;
                    }

                    @Override
                    public void onNext(Long aLong) {
                        updateViews(aLong);
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {
                        // Runs only after zero has been shown; a disposed countdown never reaches
                        // this point.
                        if (timeOutListener != null) {
                            timeOutListener.timeOut();
                        }
                    }

                    private void updateViews(Long aLong) {
                        // All three views must be set beforehand. For example, 3725 s gives 01,
                        // 02, 05. Hours are not wrapped, so 100 hours shows as 100.
                        hourView.setText(padTwoDigits(aLong / 3600));
                        minuteView.setText(padTwoDigits((aLong / 60) % 60));
                        secondView.setText(padTwoDigits(aLong % 60));
                    }
                });
    }

    private static Long remainingTime(long aLong, Long aLong2) throws Exception {
        return aLong - aLong2;
    }

    private String padTwoDigits(long temp) {
        if (temp < 10) {
            return "0" + temp;
        } else {
            return temp + "";
        }
    }

    public void cancelCountdown() {
        if (disposable != null) {
            disposable.dispose();
        }

    }

    public interface TimeOutListener {
        void timeOut();
    }
}
