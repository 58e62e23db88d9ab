/*
 * Returns the app's folder under external storage, building it from the package name held by
 * HealthCardManager, or a fixed fallback package when that name is null.
 */
package com.dallavan.mhealthp.healthcard.c;

import android.os.Environment;

import com.dallavan.mhealthp.healthcard.HealthCardManager;

import java.io.File;

public final class CacheDirUtils {
    private static String cachePath;

    public static String getCacheDir() {
        // The path is cached only once the folder exists or mkdirs succeeds, so a failed create
        // returns null and the next call tries again.
        if (cachePath == null) {
            StringBuilder builder = new StringBuilder();
            builder.append(Environment.getExternalStorageDirectory().getAbsolutePath())
                    .append("/Android/data/")
                    .append((HealthCardManager.getInstance().getPackageName() == null ? "com.dallavan.mhealthp.healthcard" : HealthCardManager.getInstance().getPackageName()))
                    .append("/");
            File c = new File(builder.toString());
            if (!c.exists()) {
                boolean mkdirs = c.mkdirs();
                if (mkdirs) {
                    cachePath = builder.toString();
                }
            } else {
                cachePath = builder.toString();
            }
        } else {
            File f = new File(cachePath);
            // A cached folder that was deleted since the last call is created again, but the path
            // is returned whether or not that succeeds.
            if (!f.exists()) {
                f.mkdirs();
            }
        }
        return cachePath;
    }
}
