package com.dallavan.opbaselib.framework.lifecycle;

import com.trello.rxlifecycle2.LifecycleTransformer;

/**
 * A screen whose lifecycle ends the streams bound to it.
 */
public interface LifecycleHost {

    <T> LifecycleTransformer<T> bindToLifecycle();
}
