/*
 * Implements press-back-twice-to-exit. A first press shows a toast, and a second press within two
 * seconds reports the process end to the Umeng analytics agent and finishes the activity.
 */
package com.dallavan.common.util;

import android.app.Activity;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;

public class ExitUtils {

    /**
     * Static, so it is shared across all activities. Starting at 0 makes the very first press show
     * the toast.
     */
    private static long previousBackTime = 0;

    public static void exitApp(Activity activity) {
        // Presses at t and t+1500 ms exit. Presses at t and t+2500 ms only toast again and restart
        // the window.
        if (System.currentTimeMillis() - previousBackTime > 2000) {
            Toast.makeText(activity.getApplication(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
            previousBackTime = System.currentTimeMillis();
        } else {
            MobclickAgent.onKillProcess(activity);
            activity.finish();
        }
    }
}
