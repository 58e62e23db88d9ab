/*
 * Binds lifecycleable streams to fragment lifecycle events.
 */
package com.dallavan.checkbaselib.framework.mvc.lifecycleable;

import com.trello.rxlifecycle2.android.FragmentEvent;

public interface FragmentLifecycleable extends Lifecycleable<FragmentEvent> {
}
