/*
 * Decides whether this app's own process is in the foreground. It first looks up the current
 * process name from its pid, then searches the running processes for that name with foreground
 * importance.
 */
package com.dallavan.common.util;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Process;

import com.dallavan.baselib.util.AppContext;

import java.util.List;

/**
 * 与进程相关的工具类
 */

public class ProcessUtils {

    /**
     * 判断app是否处于前台
     */
    public static boolean isAppInForeground() {
        ActivityManager am = (ActivityManager) AppContext.getContext().getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) return false;
        List<ActivityManager.RunningAppProcessInfo> tasks = am.getRunningAppProcesses();
        if (tasks == null) {
            return false;
        }

        for (ActivityManager.RunningAppProcessInfo appProcessInfo : tasks) {
            // getProcessName runs again for every entry. If it returns null or "", no entry
            // matches and the result is false.
            if (appProcessInfo.processName.equals(getProcessName()) && appProcessInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) { // 前台应用
                return true;
            }
        }

        return false;
    }

    public static String getProcessName() {
        int targetPid = Process.myPid();
        ActivityManager manager = (ActivityManager) AppContext.getContext().getSystemService(Context.ACTIVITY_SERVICE);
        // A missing ActivityManager yields "", while a missing process list or no pid match yields
        // null, so callers must handle both.
        if (manager == null) return "";

        List<ActivityManager.RunningAppProcessInfo> runningProcessList = manager.getRunningAppProcesses();
        if (runningProcessList == null) return null;

        for (ActivityManager.RunningAppProcessInfo runningAppProcessInfo : runningProcessList) {
            if (runningAppProcessInfo.pid == targetPid) {
                return runningAppProcessInfo.processName;
            }
        }

        return null;
    }


}
