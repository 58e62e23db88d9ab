/*
 * Keeps the Application from init in a static field, so any code can show a short toast without
 * its own context.
 */
package com.dallavan.opcommon.util;

import android.app.Application;
import android.widget.Toast;

/**
 * Shows the module's toasts through the Application that MyApplication hands it at init.
 */
public class ToastUtil {

    private static Application application;

    public static void init(Application app) {
        application = app;
    }

    public static void show(String msg) {
        // init must run before the first call, since the toast is made with the stored
        // Application.
        Toast.makeText(application, msg, Toast.LENGTH_SHORT).show();
    }
}
