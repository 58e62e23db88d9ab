/*
 * Single-method callback taking an error number and an error message.
 */
package com.dallavan.common.network.callback;

public interface OnFailCallback {
    void onFail(int err_no, String err_msg);
}
