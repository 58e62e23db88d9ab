/*
 * Gives shared modules app-level services through the router: one navigation callback, made when
 * first asked for, that redirects blocked routes, and the current activity cast to a loading
 * activity.
 */
package com.dallavan.hlwyy.pub.arouter;

import android.content.Context;

import com.alibaba.android.arouter.facade.callback.NavigationCallback;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.dallavan.baselib.activity.BaseLoadingActivity;
import com.dallavan.common.arouter.IAppService;
import com.dallavan.hlwyy.pub.AppApplication;
import com.dallavan.hlwyy.pub.arouter.interceptor.LoginRedirectService;

@Route(path = "/app/AppService")
public class AppService implements IAppService {
    private NavigationCallback interceptorService;

    @Override
    public void init(Context context) {
    }

    @Override
    public NavigationCallback getRouterCallback() {
        // Built on the first call and returned again on every later call on this instance.
        if (interceptorService == null) interceptorService = new LoginRedirectService();
        return interceptorService;
    }

    @Override
    public BaseLoadingActivity getLoadingActivity() {
        // The cast throws ClassCastException when the current activity is some other type.
        return (BaseLoadingActivity) AppApplication.getInstance().getCurrentActivity();
    }
}
