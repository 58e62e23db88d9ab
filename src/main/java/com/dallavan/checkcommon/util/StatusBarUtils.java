/*
 * Gives an activity a white status bar with dark icons.
 */
package com.dallavan.checkcommon.util;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;

/**
 * Status bar helpers.
 */
public class StatusBarUtils {

    /**
     * A white status bar with dark icons.
     */
    public static void setLightStatusBar(Activity activity) {
        activity.getWindow().setStatusBarColor(Color.WHITE);
        View decor = activity.getWindow().getDecorView();
        // The OR keeps the other UI flags already set, and the light-status-bar flag makes the
        // icons dark.
        decor.setSystemUiVisibility(decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }
}
