package com.dallavan.baselib.util;

import android.view.View;
import android.view.Window;

/**
 * Status bar icon colour for a window: dark icons for a light bar, light icons for a dark bar.
 */
public class StatusBarUtil {

    public static void setLightStatusBar(Window window) {
        View decorView = window.getDecorView();
        decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }

    public static void setLightIcons(Window window) {
        View decorView = window.getDecorView();
        decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }
}
