/*
 * Hooks each base screen supplies: layout resource id, data setup from saved state, and the
 * EventBus switch.
 */
package com.dallavan.dmbaselib.framework.lifecycle;

import android.os.Bundle;

import androidx.annotation.Nullable;

public interface LifecycleCallbacks {

	int getLayoutId(@Nullable Bundle savedInstanceState);

	void initData(@Nullable Bundle savedInstanceState);

	/**
	 * @return 是否使用EventBus
	 */
	boolean isEventBusEnabled();

}
