/*
 * Bridge handler "leavePage" that closes the current activity, which it gets through the router's
 * IAppService.
 */
package com.dallavan.hlwyy.pub.autoservice.jsbridge;

import com.alibaba.android.arouter.launcher.ARouter;
import com.dallavan.common.arouter.IAppService;
import com.dallavan.common.autoservice.IJsBridgeNativeHandler;
import com.dallavan.common.jsbridge.JsCallback;
import com.google.auto.service.AutoService;

@AutoService(IJsBridgeNativeHandler.class)
public class LeavePageNativeHandler implements IJsBridgeNativeHandler {
    @Override
    public void handle(String data, JsCallback callback) {
        // The data argument is ignored and callback is not called. Whatever getLoadingActivity
        // returns is finished.
        ARouter.getInstance().navigation(IAppService.class).getLoadingActivity().finish();
    }

    @Override
    public String handlerName() {
        return "leavePage";
    }
}
