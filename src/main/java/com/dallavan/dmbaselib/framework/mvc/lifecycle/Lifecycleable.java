package com.dallavan.dmbaselib.framework.mvc.lifecycle;

/**
 * A screen whose lifecycle RxLifecycleBinder can bind streams to.
 */
public interface Lifecycleable {
}
