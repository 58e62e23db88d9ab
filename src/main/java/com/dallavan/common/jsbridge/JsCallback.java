/*
 * Abstract callback that receives a callback id, with a shared do-nothing instance EMPTY to use as
 * a default.
 */
package com.dallavan.common.jsbridge;

public abstract class JsCallback {
    public static JsCallback EMPTY = new JsCallback() {
        @Override
        public void onResult(String callbackId) {
        }
    };

    public abstract void onResult(String callbackId);
}
