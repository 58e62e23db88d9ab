/*
 * Keeps one URL in a private SharedPreferences file: saveUrl overwrites it and getUrl reads it
 * back.
 */
package com.dramevan.hlmodel.jsbridge;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The address of the page last opened, kept in SharedPreferences for the server address dialog.
 */
public class ServerUrlStore {

    private static final String PREFS_NAME = "hl_server_url";
    private static final String KEY_URL = "url";

    public static void saveUrl(Context context, String url) {
        // apply writes to disk asynchronously, but a getUrl in the same process already sees the
        // new value.
        prefs(context).edit().putString(KEY_URL, url).apply();
    }

    public static String getUrl(Context context) {
        // Before any save, the result is an empty string, never null.
        return prefs(context).getString(KEY_URL, "");
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
