/*
 * Fragment counterpart of the activity delegate: onCreate registers the fragment with EventBus
 * when the switch is on, and onDestroy unregisters it. initData waits until onViewCreated so the
 * fragment's view already exists when data setup runs, and the remaining lifecycle steps have
 * empty bodies.
 */
package com.dallavan.dmbaselib.framework.delegate;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.dallavan.dmbaselib.framework.eventbus.EventBusHelper;
import com.dallavan.dmbaselib.framework.lifecycle.LifecycleCallbacks;
import com.dallavan.dmbaselib.framework.lifecycle.LifecycleDelegate;

public class FragmentLifecycleDelegate implements FragmentLifecycle{
	private Fragment fragment;
	private LifecycleCallbacks callbacks;

	public FragmentLifecycleDelegate(LifecycleCallbacks callbacks) {
		this.callbacks = new LifecycleDelegate(callbacks);
		// Requires the callbacks object to be a Fragment; anything else fails this cast with
		// ClassCastException.
		this.fragment = (Fragment) callbacks;
	}

	@Override
	public void onAttach(@NonNull Context context) {

	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		if (callbacks.isEventBusEnabled()) {
			EventBusHelper.getInstance().register(fragment);
		}
	}

	@Override
	public void onViewCreated(@Nullable View view, @Nullable Bundle savedInstanceState) {
		// Runs on every view creation, so a fragment whose view is rebuilt gets initData again.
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
	public void onDestroyView() {

	}

	@Override
	public void onDestroy() {
		if (callbacks.isEventBusEnabled()) {
			EventBusHelper.getInstance().unregister(fragment);
		}
	}

	@Override
	public void onDetach() {

	}
}
