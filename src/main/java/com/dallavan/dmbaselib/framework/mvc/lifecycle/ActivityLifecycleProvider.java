/*
 * Gives an Activity's lifecycle Subject to ActivityPresenter, which pushes each ActivityEvent into
 * it for the Subject's observers.
 */
package com.dallavan.dmbaselib.framework.mvc.lifecycle;

import androidx.annotation.NonNull;

import com.trello.rxlifecycle2.android.ActivityEvent;

import io.reactivex.subjects.Subject;

/**
 * An Activity that emits its lifecycle events on a Subject.
 */
public interface ActivityLifecycleProvider extends Lifecycleable {

	@NonNull
	Subject<ActivityEvent> lifecycle();
}
