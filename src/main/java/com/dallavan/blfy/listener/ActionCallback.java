package com.dallavan.blfy.listener;

/**
 * Single abstract method, so a lambda or method reference can implement it.
 */
public interface ActionCallback {
    void onAction();
}
