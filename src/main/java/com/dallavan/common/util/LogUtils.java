/*
 * Gates Android logging on the JVM system property "logSwitchState", where "1" means enabled and
 * anything else, including unset, means disabled. debug and error check it on every call, while
 * initXLog reads it once when configuring XLog.
 */
package com.dallavan.common.util;

import android.util.Log;

public class LogUtils {

    private static int defaultLevel = Log.ERROR;

    public static void enableLog() {
        // The property lives in this process only, so the switch starts unset, and therefore off,
        // in each new process.
        System.setProperty("logSwitchState", "1");
    }

    public static void disableLog() {
        System.setProperty("logSwitchState", "0");
    }

    public static boolean isLogEnabled() {
        String state = System.getProperty("logSwitchState", "0");
        return "1".equals(state);
    }

    public static void initXLog() {
        // When enabled, every level passes through XLog; when disabled, the threshold sits above
        // all levels. Since the switch is read only here, toggling it later does not affect XLog
        // until init runs again.
        int logLevel = isLogEnabled() ? Integer.MIN_VALUE : Integer.MAX_VALUE;
        com.elvishew.xlog.XLog.init(new com.elvishew.xlog.LogConfiguration.Builder()
                .logLevel(logLevel)
                .tag("XLog")
                .enableThreadInfo()
                .enableBorder()
                .build());
    }

    public static void debug(String tag, String msg) {
        if (isLogEnabled()) {
            Log.d(tag, msg);
        }
    }

    public static void error(String tag, String msg) {
        if (isLogEnabled()) {
            Log.e(tag, msg);
        }
    }

}
