package com.dallavan.hlwyy.pub.arouter;

import android.content.Context;

import com.alibaba.android.arouter.facade.a.b_2;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.dallavan.baselib.activity.BaseLoadingActivity;
import com.dallavan.common.arouter.IAppService;
import com.dallavan.hlwyy.pub.AppApplication;
import com.dallavan.hlwyy.pub.arouter.interceptor.LoginRedirectService;

@Route(path = "/app/AppService")
public class AppService implements IAppService {
    private b_2 interceptorService;

    @Override
    public void a(Context context) {
    }

    @Override
    public b_2 getRouterCallback() {
        // Created on first request and reused afterwards, so every caller gets the same
        // LoginRedirectService.
        if (interceptorService == null) interceptorService = new LoginRedirectService();
        return interceptorService;
    }

    @Override
    public BaseLoadingActivity getLoadingActivity() {
        // The cast throws ClassCastException unless the current activity is a BaseLoadingActivity;
        // a null current activity passes through as null.
        return (BaseLoadingActivity) AppApplication.getInstance().getCurrentActivity();
    }
}
