/*
 * Runs a 60-second resend countdown on a RoundTextView. While ticking, the view is unclickable,
 * shows the seconds left with an "s" suffix and uses the counting colours. At the end, on error or
 * on cancel, it is restored to a clickable "获取验证码" button. The Rx chain emits once per second on
 * the main thread and is bound to the activity's lifecycle, and its Disposable is kept so cancel
 * can stop it early.
 */
package com.dallavan.common.util;

import androidx.core.content.ContextCompat;

import com.dallavan.baselib.view.round.RoundDelegate;
import com.dallavan.baselib.view.round.RoundTextView;
import com.dallavan.common.R;
import com.dallavan.baselib.activity.BaseLoadingActivity;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.concurrent.TimeUnit;

public class CountdownHelper {
    private BaseLoadingActivity activity;
    private RoundTextView textView;
    /**
     * Set in onSubscribe and null until startCountdown has subscribed; cancel relies on that.
     */
    private Disposable disposable;
    private RoundDelegate delegate;

    public CountdownHelper(BaseLoadingActivity activity, RoundTextView textView) {
        this.activity = activity;
        this.textView = textView;
        this.delegate = this.textView.getDelegate();
    }

    public void startCountdown() {
        // interval emits 0, 1, 2, ... one second apart, starting after the first second, and
        // take(61) stops after 0..60, which map turns into 60 down to 0. On each value, doOnNext
        // runs before the observer's onNext. So every tick first applies the counting style with
        // "60s" and is then overwritten with the real count.
        Observable.interval(1, TimeUnit.SECONDS)
                .take(61)
                .map(CountdownHelper::calculateRemaining)
                .compose(activity.bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(this::onTick)
                .subscribe(new Observer<Long>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        disposable = d;
                    }

                    @Override
                    public void onNext(Long aLong) {
                        setCountdownText(aLong);
                    }

                    @Override
                    public void onError(Throwable e) {
                        resetButton();
                    }

                    @Override
                    public void onComplete() {
                        // Reached right after the value 0 is shown, about 61 seconds after start.
                        resetButton();
                    }

                    public void setCountdownText(Long aLong) {
                        textView.setText(formatSeconds(aLong));
                        LogUtils.debug("TAG", "============" + aLong);
                    }
                });
    }

    /**
     * Converts an elapsed tick index to seconds left; for example, 0 becomes 60 and 45 becomes 15.
     */
    private static Long calculateRemaining(Long seconds) throws Exception {
        return 60 - seconds;
    }

    private void onTick(Long seconds) throws Exception {
        textView.setClickable(false);
        textView.setText(formatSeconds(60L));
        textView.setTextColor(ContextCompat.getColor(activity, R.color.deep_orange));
        delegate.setBackgroundColor(ContextCompat.getColor(activity, R.color.light_orange));
    }

    private void resetButton() {
        textView.setClickable(true);
        textView.setText("获取验证码");
        textView.setTextColor(ContextCompat.getColor(activity, R.color.white));
        delegate.setBackgroundColor(ContextCompat.getColor(activity, R.color.deep_orange));
    }

    private static String formatSeconds(Long seconds) {
        return seconds + "s";
    }

    /**
     * Only resets the button when a subscription exists, so calling it before startCountdown does
     * nothing.
     */
    public void cancel() {
        if (disposable != null) {
            disposable.dispose();
            resetButton();
        }
    }
}
