/*
 * Web page screen that watches URL loads: a URL carrying business type 10 closes the page after
 * posting a completion event, and every other URL falls through to the parent's handling.
 */
package com.dallavan.appoint.activity;

import android.net.Uri;
import android.util.Log;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.dallavan.baselib.event.Event;
import com.dallavan.common.activity.common.WebActivity;

import org.greenrobot.eventbus.EventBus;

@Route(path = "/appoint/AppointClinicActivity")
public class AppointClinicActivity extends WebActivity {

    @Override
    protected boolean shouldOverrideUrl(Uri uri) {
        Log.e("TAG==", uri.toString());
        // 业务类型为 10 时发送事件并关闭页面
        if(uri.toString().contains("com_dallavan_app_business_type=10")){
            EventBus.getDefault().post(new Event<>("flowMeterCompletedEvent"));
            finish();
            // Returning true marks the URL as handled, so the parent's override logic is skipped.
            return true;
        }
        return super.shouldOverrideUrl(uri);
    }
}
