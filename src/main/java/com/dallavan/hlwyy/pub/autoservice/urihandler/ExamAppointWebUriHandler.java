/*
 * Claims business type 24 links and opens the payment home screen in cloud mode.
 */
package com.dallavan.hlwyy.pub.autoservice.urihandler;

import android.net.Uri;

import com.alibaba.android.arouter.launcher.ARouter;
import com.dallavan.common.activity.base.BaseActivity;
import com.dallavan.common.autoservice.IWebUriHandler;
import com.google.auto.service.AutoService;

@AutoService(IWebUriHandler.class)
public class ExamAppointWebUriHandler implements IWebUriHandler {
    @Override
    public boolean handleUri(BaseActivity activity, Uri uri) {
        // contains is a substring test, so type 240 or 245 also passes this check.
        if (uri.toString().contains("com_dallavan_app_business_type=24")) {
            ARouter.getInstance()
                    .build("/pay/PayHomeActivity")
                    .withBoolean("isCloud", true)
                    .navigation();
            return true;
        }
        return false;
    }
}
