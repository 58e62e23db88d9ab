/*
 * Holds the host's Application in a static field that init sets and any code can read.
 */
package com.dallavan.dischargemedication;

import android.app.Application;

public class MyApplication extends Application {

    public static Application application;

    /**
     * Keeps the host's Application for the module; DischargeConfig.init calls this first.
     */
    public static void init(Application app) {
        application = app;
    }
}
