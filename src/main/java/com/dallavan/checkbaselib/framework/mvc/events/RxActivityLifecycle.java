/*
 * Decorates an ActivityLifecycle so each callback first runs the wrapped lifecycle and then emits
 * the matching ActivityEvent into the host's lifecycle subject. Rx streams bound to that subject
 * therefore react only after the helper's work, such as EventBus registration or unregistration,
 * is done. The subject is fetched from the host on every call rather than cached.
 */
package com.dallavan.checkbaselib.framework.mvc.events;

import android.os.Bundle;

import androidx.annotation.Nullable;

import com.dallavan.checkbaselib.framework.lifecycle.ActivityLifecycle;
import com.dallavan.checkbaselib.framework.mvc.lifecycleable.ActivityLifecycleable;
import com.trello.rxlifecycle2.android.ActivityEvent;

import io.reactivex.subjects.Subject;

public class RxActivityLifecycle implements ActivityLifecycle {

    private ActivityLifecycle lifecycle;
    private ActivityLifecycleable host;

    public RxActivityLifecycle(ActivityLifecycle lifecycle, ActivityLifecycleable host) {
        this.lifecycle = lifecycle;
        this.host = host;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        lifecycle.onCreate(savedInstanceState);
        getLifecycleSubject().onNext(ActivityEvent.CREATE);
    }

    @Override
    public void onStart() {
        lifecycle.onStart();
        getLifecycleSubject().onNext(ActivityEvent.START);
    }

    @Override
    public void onResume() {
        lifecycle.onResume();
        getLifecycleSubject().onNext(ActivityEvent.RESUME);
    }

    @Override
    public void onPause() {
        lifecycle.onPause();
        getLifecycleSubject().onNext(ActivityEvent.PAUSE);
    }

    @Override
    public void onStop() {
        lifecycle.onStop();
        getLifecycleSubject().onNext(ActivityEvent.STOP);
    }

    @Override
    public void onDestroy() {
        lifecycle.onDestroy();
        getLifecycleSubject().onNext(ActivityEvent.DESTROY);
    }

    /**
     * Returns the raw Subject type, so onNext accepts ActivityEvent values without a generic type
     * check.
     */
    public Subject getLifecycleSubject() {
        return host.getLifecycleSubject();
    }
}
