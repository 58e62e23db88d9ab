package com.dallavan.hlwyy.pub.arouter.interceptor;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.facade.callback.InterceptorCallback;
import com.alibaba.android.arouter.facade.annotation.Interceptor;
import com.alibaba.android.arouter.facade.template.IInterceptor;
import com.dallavan.common.UserSession;
import com.dallavan.common.arouter.RoutePaths;

@Interceptor(name = "login", priority = 3)
public class LoginInterceptor implements IInterceptor {

    private Context context;

    @Override
    public void process(Postcard postcard, InterceptorCallback callback) {
        // The same two conditions as LoginRedirectService.onInterrupt: a path in RoutePaths.paths with
        // nobody logged in, or a path in certificatePaths while the user's idcard is empty.
        if ((RoutePaths.paths.contains(postcard.getPath()) && !UserSession.isLogin())
                || (RoutePaths.certificatePaths.contains(postcard.getPath()) && TextUtils.isEmpty(UserSession.getLoginUser().idcard))) {
            callback.onInterrupt(null);
        } else callback.onContinue(postcard);
    }

    @Override
    public void init(Context context) {
        this.context = context;
    }
}
