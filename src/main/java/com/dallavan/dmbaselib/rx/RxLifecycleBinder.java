/*
 * Picks RxLifecycle's activity or fragment binding by which provider interface the object
 * implements, feeding it that provider's lifecycle() stream. The activity check comes first, so an
 * object implementing both is bound as an activity.
 */
package com.dallavan.dmbaselib.rx;

import androidx.annotation.NonNull;

import com.dallavan.dmbaselib.framework.mvc.lifecycle.ActivityLifecycleProvider;
import com.dallavan.dmbaselib.framework.mvc.lifecycle.FragmentLifecycleProvider;
import com.dallavan.dmbaselib.framework.mvc.lifecycle.Lifecycleable;
import com.trello.rxlifecycle2.LifecycleTransformer;
import com.trello.rxlifecycle2.android.RxLifecycleAndroid;

public class RxLifecycleBinder {

	/**
	 * 根据 Activity 或 Fragment 的生命周期创建 {@link LifecycleTransformer}
	 */
	public static <T> LifecycleTransformer<T> bindLifecycle(@NonNull Lifecycleable lifecycleable) {
		//确保lifecycleable不为空,如果为空,抛出"lifecycleable == null"异常
		Preconditions.requireNonNull(lifecycleable, "lifecycleable == null");
		if (lifecycleable instanceof ActivityLifecycleProvider) {
			// bindActivity ends the stream at the event opposite the latest one; for example,
			// after onResume it ends at onPause.
			return RxLifecycleAndroid.bindActivity(((ActivityLifecycleProvider) lifecycleable).lifecycle());
		} else if (lifecycleable instanceof FragmentLifecycleProvider) {
			return RxLifecycleAndroid.bindFragment(((FragmentLifecycleProvider) lifecycleable).lifecycle());
		} else {
			// Reached by a non-null object implementing neither provider.
			throw new IllegalArgumentException("Lifecycleable not match");
		}
	}
}
