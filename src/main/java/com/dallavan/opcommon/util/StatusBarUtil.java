/*
 * Sets a white status bar and asks for dark icons so they stay visible on it.
 */
package com.dallavan.opcommon.util;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.Window;

/**
 * Light status bar (white, dark icons) for the module's screens.
 */
public class StatusBarUtil {

    public static void init(Activity activity) {
        Window window = activity.getWindow();
        window.setStatusBarColor(Color.WHITE);
        // This value replaces the decor view's other system UI flags rather than adding to them.
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }
}
