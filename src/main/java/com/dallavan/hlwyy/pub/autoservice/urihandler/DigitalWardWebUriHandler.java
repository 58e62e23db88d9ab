/*
 * Handles digital-ward links from web pages. A call-nurse link shows its status text and posts a
 * DigitalWardCallNurseEvent; a scan link shows its status and closes the activity.
 */
package com.dallavan.hlwyy.pub.autoservice.urihandler;

import android.net.Uri;

import com.dallavan.baselib.event.Event;
import com.dallavan.baselib.util.ToastUtil;
import com.dallavan.common.activity.base.BaseActivity;
import com.dallavan.common.autoservice.IWebUriHandler;
import com.google.auto.service.AutoService;

import org.greenrobot.eventbus.EventBus;

@AutoService(IWebUriHandler.class)
public class DigitalWardWebUriHandler implements IWebUriHandler {
    @Override
    public boolean handleUri(BaseActivity activity, Uri uri) {
        // This branch matches the full prefix, scheme and host included. The scan branch below
        // matches only its query fragment, anywhere in the URI.
        if (uri.toString().contains("app://appvendor.example?com_dallavan_app_business_type=digitalward_callnurse")) {
            ToastUtil.show(uri.getQueryParameter("status"));
            EventBus.getDefault().post(new Event<>("DigitalWardCallNurseEvent"));
            return true;
        } else if (uri.toString().contains("com_dallavan_app_business_type=digitalward_scan")) {
            ToastUtil.show(uri.getQueryParameter("status"));
            activity.finish();
            return true;
        }
        return false;
    }
}
