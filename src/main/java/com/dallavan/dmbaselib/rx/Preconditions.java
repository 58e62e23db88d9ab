/*
 * Returns the reference unchanged or throws NullPointerException with String.valueOf(errorMessage)
 * as its message.
 */
package com.dallavan.dmbaselib.rx;

import androidx.annotation.Nullable;

public final class Preconditions {
	//确保给定的对象不为空
	public static <T> T requireNonNull(T reference, @Nullable Object errorMessage) {
		if (reference == null) {
			throw new NullPointerException(String.valueOf(errorMessage));
		}
		return reference;
	}
}
