/*
 * Does for a Fragment what ActivityPresenter does for an Activity. Each callback goes to the
 * delegate, and the matching FragmentEvent is pushed into the host's Subject. From ATTACH to
 * RESUME the event follows the delegate, and from PAUSE to DETACH it comes first, so streams bound
 * to a teardown event stop before the delegate's teardown code runs.
 */
package com.dallavan.dmbaselib.framework.mvc.presenter;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dallavan.dmbaselib.framework.delegate.FragmentLifecycle;
import com.dallavan.dmbaselib.framework.mvc.lifecycle.FragmentLifecycleProvider;
import com.trello.rxlifecycle2.android.FragmentEvent;

/**
 * Forwards each callback to the delegate and emits the matching event on the host's lifecycle
 * subject: after the delegate on the way up, before it on the way down.
 */
public class FragmentPresenter implements FragmentLifecycle {

	/**
	 * The delegate does the fragment's own work; the host only supplies the Subject.
	 */
	private FragmentLifecycle lifecycle;
	private FragmentLifecycleProvider host;

	public FragmentPresenter(FragmentLifecycle lifecycle, FragmentLifecycleProvider host) {
		this.lifecycle = lifecycle;
		this.host = host;
	}

	@Override
	public void onAttach(@NonNull Context context) {
		lifecycle.onAttach(context);
		host.lifecycle().onNext(FragmentEvent.ATTACH);
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		lifecycle.onCreate(savedInstanceState);
		host.lifecycle().onNext(FragmentEvent.CREATE);
	}

	@Override
	public void onViewCreated(@Nullable View view, @Nullable Bundle savedInstanceState) {
		// The event name differs from the callback name here: onViewCreated emits CREATE_VIEW.
		lifecycle.onViewCreated(view, savedInstanceState);
		host.lifecycle().onNext(FragmentEvent.CREATE_VIEW);
	}

	@Override
	public void onStart() {
		lifecycle.onStart();
		host.lifecycle().onNext(FragmentEvent.START);
	}

	@Override
	public void onResume() {
		lifecycle.onResume();
		host.lifecycle().onNext(FragmentEvent.RESUME);
	}

	@Override
	public void onPause() {
		host.lifecycle().onNext(FragmentEvent.PAUSE);
		lifecycle.onPause();
	}

	@Override
	public void onStop() {
		host.lifecycle().onNext(FragmentEvent.STOP);
		lifecycle.onStop();
	}

	@Override
	public void onDestroyView() {
		// DESTROY_VIEW goes out before the delegate tears down its views, so streams bound until
		// it are disposed while those views still exist.
		host.lifecycle().onNext(FragmentEvent.DESTROY_VIEW);
		lifecycle.onDestroyView();
	}

	@Override
	public void onDestroy() {
		host.lifecycle().onNext(FragmentEvent.DESTROY);
		lifecycle.onDestroy();
	}

	@Override
	public void onDetach() {
		host.lifecycle().onNext(FragmentEvent.DETACH);
		lifecycle.onDetach();
	}
}
