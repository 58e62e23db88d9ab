/*
 * Makes an activity's status bar translucent and uses SystemBarTintManager to paint the theme
 * color behind it, on KitKat and later only.
 */
package com.dramevan.hlmodel.jsbridge;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.view.Window;
import android.view.WindowManager;

import com.dramevan.hlmodel.R;
import com.readystatesoftware.systembartint.SystemBarTintManager;

/**
 * 沉浸式状态栏
 */
public class StatusBarUtils {

    /**
     * Makes the status bar translucent and tints it with the theme color.
     *
     * @param activity   The attached activity
     * @param autoImmersiveStatusBar whether the tint is applied at all
     */
    public static void applyStatusBarTint(Activity activity, boolean autoImmersiveStatusBar) {

        // FLAG_TRANSLUCENT_STATUS exists from KitKat, so on older devices, or when the flag
        // argument is false, the window is left unchanged.
        if (autoImmersiveStatusBar && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setWindowTranslucent(activity, true);

            SystemBarTintManager tintManager = new SystemBarTintManager(activity);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setStatusBarTintColor(activity.getResources().getColor(R.color.hlThemeColor));
        }
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private static void setWindowTranslucent(Activity activity, boolean translucent) {
        Window window = activity.getWindow();
        WindowManager.LayoutParams attrs = window.getAttributes();
        // Sets or clears only the translucent-status bit and keeps the window's other flags;
        // setAttributes is what applies the change.
        if (translucent)
            attrs.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        else
            attrs.flags &= ~WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        window.setAttributes(attrs);
    }

}
