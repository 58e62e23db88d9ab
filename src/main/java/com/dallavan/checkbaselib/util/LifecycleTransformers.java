/*
 * Turns a Lifecycleable into an RxLifecycle transformer that ends a stream on a lifecycle event:
 * either an event the caller chooses or the one RxLifecycleAndroid pairs with the current state of
 * an activity or fragment. Both methods reject null input at once.
 */
package com.dallavan.checkbaselib.util;

import androidx.annotation.NonNull;

import com.dallavan.checkbaselib.framework.mvc.lifecycleable.ActivityLifecycleable;
import com.dallavan.checkbaselib.framework.mvc.lifecycleable.FragmentLifecycleable;
import com.dallavan.checkbaselib.framework.mvc.lifecycleable.Lifecycleable;
import com.trello.rxlifecycle2.LifecycleTransformer;
import com.trello.rxlifecycle2.RxLifecycle;
import com.trello.rxlifecycle2.android.RxLifecycleAndroid;

/**
 * 生命周期绑定变换
 */
public class LifecycleTransformers {

    /**
     * 绑定页面的生命周期
     */
    public static <T, R> LifecycleTransformer<T> bindLifecycleWithEvent(@NonNull Lifecycleable<R> lifecycleable, R event) {
        NullChecks.requireNonNull(lifecycleable, "lifecycleable == null");
        // The stream completes when the subject emits event; bound to a destroy event, for
        // example, it runs until destroy.
        return RxLifecycle.bindUntilEvent(lifecycleable.getLifecycleSubject(), event);
    }

    /**
     * 绑定页面的生命周期
     */
    public static <T> LifecycleTransformer<T> bindLifecycle(@NonNull Lifecycleable lifecycleable) {
        NullChecks.requireNonNull(lifecycleable, "lifecycleable == null");
        // Activity is checked first, so an object implementing both interfaces gets the activity
        // binding; any other Lifecycleable throws.
        if (lifecycleable instanceof ActivityLifecycleable) {
            return RxLifecycleAndroid.bindActivity(((ActivityLifecycleable) lifecycleable).getLifecycleSubject());
        } else if (lifecycleable instanceof FragmentLifecycleable) {
            return RxLifecycleAndroid.bindFragment(((FragmentLifecycleable) lifecycleable).getLifecycleSubject());
        }
        throw new IllegalArgumentException("Lifecycleable not match");
    }
}
