/*
 * Gives access to the subject that emits a page's lifecycle events of type E, which streams use to
 * stop with the page.
 */
package com.dallavan.checkbaselib.framework.mvc.lifecycleable;

import androidx.annotation.NonNull;

import io.reactivex.subjects.Subject;

/**
 * A page whose lifecycle events are emitted by a subject, so streams can be bound to them.
 */
public interface Lifecycleable<E> {

    @NonNull
    Subject<E> getLifecycleSubject();
}
