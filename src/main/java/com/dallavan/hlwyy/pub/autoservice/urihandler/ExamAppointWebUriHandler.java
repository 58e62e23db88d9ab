package com.dallavan.hlwyy.pub.autoservice.urihandler;

import android.net.Uri;

import com.alibaba.android.arouter.c.a_2;
import com.dallavan.common.activity.base.BaseActivity;
import com.dallavan.common.autoservice.IWebUriHandler;
import com.google.auto.service.AutoService;

@AutoService(IWebUriHandler.class)
public class ExamAppointWebUriHandler implements IWebUriHandler {
    @Override
    public boolean handleUri(BaseActivity activity, Uri uri) {
        // Matches when this text appears anywhere in the URI. isCloud is always true here, unlike
        // the checkAppointPay JS handler.
        if (uri.toString().contains("com_dallavan_app_business_type=24")) {
            a_2.a()
                    .a("/pay/PayHomeActivity")
                    .a("isCloud", true)
                    .j();
            return true;
        }
        return false;
    }
}
