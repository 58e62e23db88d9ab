/*
 * Decorates a FragmentLifecycle so each callback also emits the matching FragmentEvent into the
 * host's lifecycle subject. The order depends on the phase: from onAttach through onResume the
 * wrapped lifecycle runs first and the event follows. From onPause through onDetach the event goes
 * out first, so subscribers see each teardown event before the helper does its teardown work, such
 * as EventBus unregistration. The subject is looked up from the host on every call.
 */
package com.dallavan.checkbaselib.framework.mvc.events;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dallavan.checkbaselib.framework.lifecycle.FragmentLifecycle;
import com.dallavan.checkbaselib.framework.mvc.lifecycleable.FragmentLifecycleable;
import com.trello.rxlifecycle2.android.FragmentEvent;

import io.reactivex.subjects.Subject;

public class RxFragmentLifecycle implements FragmentLifecycle {

    private FragmentLifecycle lifecycle;
    private FragmentLifecycleable host;

    public RxFragmentLifecycle(FragmentLifecycle lifecycle, FragmentLifecycleable host) {
        this.lifecycle = lifecycle;
        this.host = host;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        lifecycle.onAttach(context);
        getLifecycleSubject().onNext(FragmentEvent.ATTACH);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        lifecycle.onCreate(savedInstanceState);
        getLifecycleSubject().onNext(FragmentEvent.CREATE);
    }

    @Override
    public void onViewCreated(@Nullable View rootView, @Nullable Bundle savedInstanceState) {
        lifecycle.onViewCreated(rootView, savedInstanceState);
        // Emits CREATE_VIEW only after the wrapped helper has run initViews.
        getLifecycleSubject().onNext(FragmentEvent.CREATE_VIEW);
    }

    @Override
    public void onStart() {
        lifecycle.onStart();
        getLifecycleSubject().onNext(FragmentEvent.START);
    }

    @Override
    public void onResume() {
        lifecycle.onResume();
        getLifecycleSubject().onNext(FragmentEvent.RESUME);
    }

    @Override
    public void onPause() {
        // Emitting before delegating lets streams bound to PAUSE receive it before the wrapped
        // pause work runs.
        getLifecycleSubject().onNext(FragmentEvent.PAUSE);
        lifecycle.onPause();
    }

    @Override
    public void onStop() {
        getLifecycleSubject().onNext(FragmentEvent.STOP);
        lifecycle.onStop();
    }

    @Override
    public void onDestroyView() {
        getLifecycleSubject().onNext(FragmentEvent.DESTROY_VIEW);
        lifecycle.onDestroyView();
    }

    @Override
    public void onDestroy() {
        getLifecycleSubject().onNext(FragmentEvent.DESTROY);
        lifecycle.onDestroy();
    }

    @Override
    public void onDetach() {
        getLifecycleSubject().onNext(FragmentEvent.DETACH);
        lifecycle.onDetach();
    }

    /**
     * Returns the raw Subject type, so onNext takes FragmentEvent values without a generic type
     * check.
     */
    public Subject getLifecycleSubject() {
        return host.getLifecycleSubject();
    }
}
