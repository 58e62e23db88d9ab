/*
 * Lets loading code show and hide a progress indicator without knowing the screen; BaseRvActivity
 * implements it.
 */
package com.dallavan.common.callback2;

public interface LoadingCallback {
    void showLoading();

    void hideLoading();
}
