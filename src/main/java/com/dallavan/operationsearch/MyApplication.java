/*
 * Keeps a static reference to an Application that the host passes in, and initializes ToastUtil
 * with it.
 */
package com.dallavan.operationsearch;

import android.app.Application;
import android.content.Context;

import com.dallavan.opcommon.util.ToastUtil;

public class MyApplication extends Application {

    public static Application application;

    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * The host must call this before ToastUtil or the static field is used; it returns the same
     * Application it was given.
     */
    public static Context setupApplication(final Application application) {
        MyApplication.application = application;
        ToastUtil.init(MyApplication.application);
        return MyApplication.application;
    }

}
