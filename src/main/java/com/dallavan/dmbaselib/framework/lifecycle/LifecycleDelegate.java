/*
 * Forwards each of the three callback methods unchanged to the wrapped object and returns its
 * results; the lifecycle delegates reach the screen through this wrapper.
 */
package com.dallavan.dmbaselib.framework.lifecycle;

import android.os.Bundle;

import androidx.annotation.Nullable;

public class LifecycleDelegate implements LifecycleCallbacks {
	private LifecycleCallbacks delegate;

	public LifecycleDelegate(LifecycleCallbacks delegate) {
		this.delegate = delegate;
	}

	@Override
	public int getLayoutId(@Nullable Bundle savedInstanceState) {
		return this.delegate.getLayoutId(savedInstanceState);
	}

	@Override
	public void initData(@Nullable Bundle savedInstanceState) {
		this.delegate.initData(savedInstanceState);
	}

	@Override
	public boolean isEventBusEnabled() {
		return this.delegate.isEventBusEnabled();
	}


}
