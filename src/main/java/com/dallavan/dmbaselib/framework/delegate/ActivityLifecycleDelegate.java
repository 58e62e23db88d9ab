/*
 * Turns activity lifecycle calls into EventBus registration and data setup for the screen that
 * created it. onCreate registers the activity when its EventBus switch is on and then calls
 * initData, onDestroy unregisters under the same switch, and the other steps have empty bodies.
 */
package com.dallavan.dmbaselib.framework.delegate;

import android.app.Activity;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.dallavan.dmbaselib.framework.eventbus.EventBusHelper;
import com.dallavan.dmbaselib.framework.lifecycle.LifecycleCallbacks;
import com.dallavan.dmbaselib.framework.lifecycle.LifecycleDelegate;

public class ActivityLifecycleDelegate implements ActivityLifecycle {
	private Activity activity;
	private LifecycleCallbacks callbacks;

	public ActivityLifecycleDelegate(LifecycleCallbacks callbacks) {
		this.callbacks = new LifecycleDelegate(callbacks);
		// The callbacks object must itself be an Activity, or this cast throws ClassCastException.
		this.activity = (Activity) callbacks;
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		if (callbacks.isEventBusEnabled()) {
			EventBusHelper.getInstance().register(activity);
		}
		callbacks.initData(savedInstanceState);
	}

	@Override
	public void onStart() {

	}

	@Override
	public void onResume() {

	}

	@Override
	public void onPause() {

	}

	@Override
	public void onStop() {

	}

	@Override
	public void onDestroy() {
		//获取eventbus的注册开关状态
		if (callbacks.isEventBusEnabled()) {
			// 解除EventBus注册的方法
			EventBusHelper.getInstance().unregister(activity);
		}
	}
}
