/*
 * When the observed lifecycle stops, shows a toast that the app has moved to the background; the
 * start handler does nothing.
 */
package com.dallavan.hlwyy.pub.helper;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.dallavan.baselib.util.ToastUtil;

public class ProcessLifecycleObserver implements LifecycleObserver {
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    private void onAppForeground() {
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    private void onAppBackground() {
        ToastUtil.show("程序切换至后台运行，请注意观察运行环境是否安全！");
    }
}
