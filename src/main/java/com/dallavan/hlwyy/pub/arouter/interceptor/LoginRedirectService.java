/*
 * Reacts to interrupted routes by sending the user either to the login screen or to the
 * profile-completion screen. Each redirect carries the blocked path and its extras. Only
 * onInterrupt does any work; the found, lost and arrival callbacks are empty.
 */
package com.dallavan.hlwyy.pub.arouter.interceptor;

import android.text.TextUtils;

import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.facade.callback.NavigationCallback;
import com.dallavan.common.UserSession;
import com.dallavan.common.arouter.RoutePaths;

public class LoginRedirectService implements NavigationCallback {
    @Override
    public void onInterrupt(Postcard postcard) {
        // Login is checked first, so a path listed in both sets with nobody logged in goes to
        // login, not to profile completion.
        if (RoutePaths.paths.contains(postcard.getPath())
                && !UserSession.isLogin()) {
            ARouter.getInstance()
                    .build("/account/LoginActivity")
                    .withString("AROUTER_PATH", postcard.getPath())
                    .withBundle("AROUTER_BUNDLE", postcard.getExtras())
                    .navigation();
        } else if (RoutePaths.certificatePaths.contains(postcard.getPath())
                && TextUtils.isEmpty(UserSession.getLoginUser().idcard)) {
            // Reached only when the path needs a certificate and the logged-in user's idcard is
            // null or empty. If neither condition holds, nothing happens.
            ARouter.getInstance()
                    .build("/family/CompleteInfoActivity")
                    .withBoolean("isCanModify", true)
                    .withBundle("AROUTER_BUNDLE", postcard.getExtras())
                    .withString("AROUTER_PATH", postcard.getPath())
                    .navigation();
        }
    }

    @Override
    public void onFound(Postcard postcard) {

    }

    @Override
    public void onLost(Postcard postcard) {

    }

    @Override
    public void onArrival(Postcard postcard) {

    }
}
