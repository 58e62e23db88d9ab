/*
 * Keeps the host Application in a static field and hands it to the toast utility, so toasts can be
 * shown without an Activity.
 */
package com.dallavan.checkappointment;

import android.app.Application;
import android.content.Context;

import com.dallavan.checkcommon.util.ToastUtils;

public class MyApplication extends Application {
    public static Application application;

    public static Context initApplication(Application app) {
        application = app;
        ToastUtils.setApplication(application);
        return application;
    }
}
