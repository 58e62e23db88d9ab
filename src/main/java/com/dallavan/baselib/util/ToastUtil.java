/*
 * Shows short and long toasts with AppContext.getContext(), so callers need no activity.
 * Toast.makeText must run on a thread with a Looper, normally the main thread.
 */
package com.dallavan.baselib.util;

import android.widget.Toast;

/**
 * Shows toasts through the application context.
 */
public class ToastUtil {

    public static void show(String msg) {
        Toast.makeText(AppContext.getContext(), msg, Toast.LENGTH_SHORT).show();
    }

    public static void showLong(String msg) {
        Toast.makeText(AppContext.getContext(), msg, Toast.LENGTH_LONG).show();
    }
}
