/*
 * Wrapper that lets a possibly null value travel through a stream as a non-null object. getValue
 * rejects null, while getRaw hands it back unchanged.
 */
package com.dallavan.http.observer;

import io.reactivex.annotations.Nullable;

import java.util.NoSuchElementException;

public class OptionalValue<T> {

    private final T value;

    private OptionalValue(@Nullable T value) {
        this.value = value;
    }

    /**
     * Accepts null, so a wrapper made here may hold no value.
     */
    public static <T> OptionalValue<T> of(T value) {
        return new OptionalValue<>(value);
    }

    /**
     * 获取Value并判空
     * Value为null时抛异常NoSuchElementException
     * @return Value
     */
    public T getValue() {
        if (value == null) {
            throw new NoSuchElementException("No value present");
        }
        return value;
    }

    /**
     * 直接获取Value，不判空
     */
    public T getRaw() {
        return value;
    }
}
