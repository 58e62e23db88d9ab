/*
 * Shows toasts through the application context, which must be set once through setApplication
 * before any toast is shown.
 */
package com.dallavan.checkcommon.util;

import android.app.Application;
import android.widget.Toast;

/**
 * Toasts shown with the application that the module was given at its start.
 */
public class ToastUtils {

    /**
     * The application context outlives every activity, so it can be kept in a static field.
     */
    private static Application application;

    public static void setApplication(Application app) {
        application = app;
    }

    public static void showShort(String message) {
        // If setApplication was never called, the context passed here is null.
        Toast.makeText(application, message, Toast.LENGTH_SHORT).show();
    }

    public static void showLong(String message) {
        Toast.makeText(application, message, Toast.LENGTH_LONG).show();
    }
}
