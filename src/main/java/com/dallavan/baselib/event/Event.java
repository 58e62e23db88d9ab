/*
 * Carries a string tag naming what happened and optional data of type T, posted through EventBus
 * to onEventBus handlers. data stays null with the one-argument constructor.
 */
package com.dallavan.baselib.event;

/**
 * EventBus message: a tag naming the event and optional data.
 */
public class Event<T> {
    public String tag;
    public T data;

    public Event(String tag) {
        this.tag = tag;
    }

    public Event(String tag, T data) {
        this.tag = tag;
        this.data = data;
    }
}
