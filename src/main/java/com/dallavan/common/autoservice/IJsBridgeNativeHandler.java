/*
 * Named native handler that takes a string payload and replies through a JsCallback.
 */
package com.dallavan.common.autoservice;

import com.dallavan.common.jsbridge.JsCallback;

public interface IJsBridgeNativeHandler {

    String handlerName();

    void handle(String data, JsCallback jsCallback);

}
