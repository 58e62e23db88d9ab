package com.dallavan.blfy.listener;

/**
 * Run by the copy home screen when it is destroyed.
 */
public interface ActionCallback {
    void onExit();
}
