/*
 * Wraps a click listener so that only the first click in each 500 ms window reaches it; later
 * clicks in that window are dropped.
 */
package com.dallavan.blfy.util;

import android.view.View;

import com.jakewharton.rxbinding2.view.RxView;

import io.reactivex.disposables.Disposable;

import java.util.concurrent.TimeUnit;

/**
 * <p>内容摘要: 防抖处理</p>
 */
public class ClickThrottler {
    public static Disposable throttleClicks(View view, View.OnClickListener onClickListener) {
        // The caller must keep and dispose the returned Disposable to stop listening.
        return RxView.clicks(view).throttleFirst(500, TimeUnit.MILLISECONDS).subscribe(o -> dispatchClick(onClickListener,view,o));
    }

    private static void dispatchClick(View.OnClickListener onClickListener,View view, Object o) throws Exception {
        onClickListener.onClick(view);
    }
}
