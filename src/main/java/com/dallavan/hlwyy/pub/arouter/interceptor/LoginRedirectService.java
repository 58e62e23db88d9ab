package com.dallavan.hlwyy.pub.arouter.interceptor;

import android.text.TextUtils;

import com.alibaba.android.arouter.c.a_2;
import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.facade.a.b_2;
import com.dallavan.common.UserSession;
import com.dallavan.common.arouter.RoutePaths;

/**
 * Routes that match neither RoutePaths list pass through here with no redirect.
 */
public class LoginRedirectService implements b_2 {
    @Override
    public void d(Postcard postcard) {
        // The login check comes first, so a path in both lists sends a logged-out user to
        // /account/LoginActivity, not to /family/CompleteInfoActivity.
        if (RoutePaths.paths.contains(postcard.p())
                && !UserSession.isLogin()) {
            a_2.a()
                    .a("/account/LoginActivity")
                    .a("AROUTER_PATH", postcard.p())
                    .a("AROUTER_BUNDLE", postcard.g())
                    .j();
        } else if (RoutePaths.certificatePaths.contains(postcard.p())
                && TextUtils.isEmpty(UserSession.getLoginUser().idcard)) {
            // Reached only when the login branch did not apply. The same AROUTER_PATH and
            // AROUTER_BUNDLE keys are set as in the login branch.
            a_2.a()
                    .a("/family/CompleteInfoActivity")
                    .a("isCanModify", true)
                    .a("AROUTER_BUNDLE", postcard.g())
                    .a("AROUTER_PATH", postcard.p())
                    .j();
        }
    }

    @Override
    public void a(Postcard postcard) {

    }

    @Override
    public void b(Postcard postcard) {

    }

    @Override
    public void c(Postcard postcard) {

    }
}
