/*
 * Reads the app's label, version name, version code and package name for the given context. The
 * two version getters share getPackageInfo.
 */
package com.dallavan.baselib.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * The app's label and version from the package manager.
 */
public class AppInfo {

    public static String getAppName(Context context) {
        // loadLabel gives the label the package manager resolves for this application.
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    public static String getVersionName(Context context) {
        return getPackageInfo(context).versionName;
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    public static int getVersion(Context context) {
        return getPackageInfo(context).versionCode;
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            // Flags 0 asks only for the basic fields, which is enough for the version.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            // The app is asking about its own installed package, so the checked exception is
            // rethrown as unchecked instead of being passed to callers.
            throw new IllegalStateException(e);
        }
    }
}
