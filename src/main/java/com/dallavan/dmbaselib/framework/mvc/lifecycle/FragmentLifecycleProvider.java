/*
 * Gives a Fragment's lifecycle Subject to FragmentPresenter, which pushes each FragmentEvent into
 * it for the Subject's observers.
 */
package com.dallavan.dmbaselib.framework.mvc.lifecycle;

import androidx.annotation.NonNull;

import com.trello.rxlifecycle2.android.FragmentEvent;

import io.reactivex.subjects.Subject;

/**
 * A Fragment that emits its lifecycle events on a Subject.
 */
public interface FragmentLifecycleProvider extends Lifecycleable {

	@NonNull
	Subject<FragmentEvent> lifecycle();
}
