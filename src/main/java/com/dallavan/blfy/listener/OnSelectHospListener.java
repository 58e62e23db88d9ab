/*
 * Implemented by the host; the callback argument is supplied by the caller for the host to call.
 */
package com.dallavan.blfy.listener;

import com.dallavan.blfy.callback.BaseCallback;

/**
 * The host's hospital picker, asked from the home screen in JKCS mode.
 */
public interface OnSelectHospListener {
    void onSelectHosp(BaseCallback callback);
}
