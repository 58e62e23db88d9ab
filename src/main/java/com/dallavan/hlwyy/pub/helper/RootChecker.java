/*
 * Probes five fixed paths for a file named su and returns true at the first one that exists; no
 * other sign of root is checked.
 */
package com.dallavan.hlwyy.pub.helper;

import java.io.File;

/**
 * Tells whether the device is rooted: an "su" binary in one of the usual bin directories.
 */
public class RootChecker {

    private static final String[] SU_DIRS = {"/system/bin/", "/system/xbin/", "/system/sbin/", "/sbin/", "/vendor/bin/"};

    public static boolean isRooted() {
        for (String dir : SU_DIRS) {
            if (new File(dir + "su").exists()) {
                return true;
            }
        }
        return false;
    }
}
