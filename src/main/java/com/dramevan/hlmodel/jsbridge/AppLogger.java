/*
 * Writes a message to the Android debug log under the given tag.
 */
package com.dramevan.hlmodel.jsbridge;

import android.util.Log;

/**
 * Debug log of the nursing module.
 */
public class AppLogger {

    public static void log(String tag, String msg) {
        Log.d(tag, msg);
    }
}
