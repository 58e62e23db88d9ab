package com.dallavan.blfy.callback;

/**
 * Declares no methods; the copy home hands an empty one to the hospital picker.
 */
public interface BaseCallback {
}
