/*
 * Throws NullPointerException carrying msg's text when obj is null, otherwise returns obj
 * unchanged.
 */
package com.dallavan.checkbaselib.util;

import androidx.annotation.Nullable;

/**
 * 空值检查
 */
public final class NullChecks {

    public static <T> T requireNonNull(T obj, @Nullable Object msg) {
        if (obj == null) {
            // A null msg becomes the text "null".
            throw new NullPointerException(String.valueOf(msg));
        }
        return obj;
    }

}
