/*
 * Wraps a view's clicks so that at most one click per 500 ms reaches the listener.
 */
package com.dallavan.mhealthp.healthcard.c;

import android.view.View;

import com.jakewharton.rxbinding2.view.RxView;

import io.reactivex.disposables.Disposable;

import java.util.concurrent.TimeUnit;

public class ClickUtils {
    private static final long DELAY_RATE = 500;

    public static Disposable throttleClick(View view, View.OnClickListener onClickListener) {
        // throttleFirst passes the first click and drops the rest until 500 ms have passed; the
        // returned Disposable keeps the subscription, and with it the view and listener, alive
        // until it is disposed.
        return RxView.clicks(view).throttleFirst(DELAY_RATE, TimeUnit.MILLISECONDS).subscribe(o -> dispatchClick(onClickListener, view, o));
    }

    private static void dispatchClick(View.OnClickListener onClickListener, View v, Object o) throws Exception {
        onClickListener.onClick(v);
    }
}
