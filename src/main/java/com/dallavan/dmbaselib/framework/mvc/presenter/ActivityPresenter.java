/*
 * Sits between an Activity's callbacks and its delegate: every call is passed on to the delegate,
 * and the matching ActivityEvent is pushed into the host's Subject. The order matters for streams
 * bound to an event. CREATE, START and RESUME go out after the delegate has run, while PAUSE, STOP
 * and DESTROY go out before it. So a stream bound until PAUSE is already disposed when the
 * delegate's onPause runs.
 */
package com.dallavan.dmbaselib.framework.mvc.presenter;

import android.os.Bundle;

import androidx.annotation.Nullable;

import com.dallavan.dmbaselib.framework.delegate.ActivityLifecycle;
import com.dallavan.dmbaselib.framework.mvc.lifecycle.ActivityLifecycleProvider;
import com.trello.rxlifecycle2.android.ActivityEvent;

/**
 * Forwards each callback to the delegate and emits the matching event on the host's lifecycle
 * subject: after the delegate on the way up, before it on the way down.
 */
public class ActivityPresenter implements ActivityLifecycle {

	private ActivityLifecycle lifecycle;
	private ActivityLifecycleProvider host;

	public ActivityPresenter(ActivityLifecycle lifecycle, ActivityLifecycleProvider host) {
		this.lifecycle = lifecycle;
		this.host = host;
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		lifecycle.onCreate(savedInstanceState);
		host.lifecycle().onNext(ActivityEvent.CREATE);
	}

	@Override
	public void onStart() {
		lifecycle.onStart();
		host.lifecycle().onNext(ActivityEvent.START);
	}

	@Override
	public void onResume() {
		lifecycle.onResume();
		host.lifecycle().onNext(ActivityEvent.RESUME);
	}

	@Override
	public void onPause() {
		host.lifecycle().onNext(ActivityEvent.PAUSE);
		lifecycle.onPause();
	}

	@Override
	public void onStop() {
		host.lifecycle().onNext(ActivityEvent.STOP);
		lifecycle.onStop();
	}

	@Override
	public void onDestroy() {
		host.lifecycle().onNext(ActivityEvent.DESTROY);
		lifecycle.onDestroy();
	}
}
