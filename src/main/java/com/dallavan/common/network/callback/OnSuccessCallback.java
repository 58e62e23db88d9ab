/*
 * Single-method callback taking response, result and params as JSON strings.
 */
package com.dallavan.common.network.callback;

public interface OnSuccessCallback {
    void onSuccess(String response_json, String result_json, String params_json);
}
