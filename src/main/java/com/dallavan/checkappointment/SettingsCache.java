/*
 * Process-wide static map of string settings plus a version number; the map is created once at
 * class load.
 */
package com.dallavan.checkappointment;

import androidx.collection.SimpleArrayMap;

public class SettingsCache {

    public static SimpleArrayMap<String, String> params;

    public static int version = 1;

    static {
        params = new SimpleArrayMap<>();
    }
}
