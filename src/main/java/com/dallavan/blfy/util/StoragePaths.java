/*
 * Builds and caches the app's folder under external storage, creating the directory when it is
 * needed.
 */
package com.dallavan.blfy.util;

import android.os.Environment;

import com.dallavan.blfy.BlfyConfig;

import java.io.File;

public final class StoragePaths {

    private static String cachedPath = null;

    public static String getAppDataPath() {
        // The path is cached only once the directory exists or mkdirs succeeds; otherwise null is
        // returned and the next call tries again.
        if (cachedPath == null) {
            StringBuilder strb = new StringBuilder();
            // With package name a.b the result is the external root followed by
            // /Android/data/a.b/, always ending in a slash.
            strb.append(Environment.getExternalStorageDirectory().getAbsolutePath());
            strb.append("/Android/data/");
            // Falls back to a fixed folder name when no package name is set.
            strb.append(BlfyConfig.getInstance().getPackageName() == null ?
                    "com.dallavan.blfy" : BlfyConfig.getInstance().getPackageName());
            strb.append("/");
            File file = new File(strb.toString());
            if (!file.exists()) {
                if (file.mkdirs()) {
                    cachedPath = strb.toString();
                }
            } else {
                cachedPath = strb.toString();
            }
        } else {
            // After caching, each call recreates the folder if it was deleted, without checking
            // whether that succeeds.
            File file = new File(cachedPath);
            if (!file.exists()) {
                file.mkdirs();
            }
        }
        return cachedPath;
    }
}
