/*
 * Binds lifecycleable streams to activity lifecycle events.
 */
package com.dallavan.checkbaselib.framework.mvc.lifecycleable;

import com.trello.rxlifecycle2.android.ActivityEvent;

public interface ActivityLifecycleable extends Lifecycleable<ActivityEvent> {
}
