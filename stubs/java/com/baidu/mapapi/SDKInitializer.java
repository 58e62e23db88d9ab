/*
 * Stand-in for com.baidu.mapapi.SDKInitializer (Baidu map SDK), which no registry serves and which
 * checks its key with Baidu's servers: initialize keeps the application context for the SDK.
 */
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

    private static Context context;

    public static void initialize(Context context) {
        SDKInitializer.context = context.getApplicationContext();
    }
}
