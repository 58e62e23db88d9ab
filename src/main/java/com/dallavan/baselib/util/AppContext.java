/*
 * Stores the application context once init has run, so code without a Context can reach it;
 * getContext returns null until then.
 */
package com.dallavan.baselib.util;

import android.content.Context;

/**
 * Holds the application context for code that has none at hand.
 */
public class AppContext {
    private static Context context;

    public static void init(Context ctx) {
        // Keeps the application context, which outlives every activity, so the static field holds
        // no screen alive.
        context = ctx.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }
}
