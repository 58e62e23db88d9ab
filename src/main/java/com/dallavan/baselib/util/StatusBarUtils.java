/*
 * Reads the platform's status_bar_height dimension by name through AppContext.getContext() and
 * returns it in whole pixels.
 */
package com.dallavan.baselib.util;

import android.content.res.Resources;

/**
 * Status bar height in pixels.
 */
public class StatusBarUtils {

    public static int getStatusBarHeight() {
        Resources resources = AppContext.getContext().getResources();
        int resId = resources.getIdentifier("status_bar_height", "dimen", "android");
        return resources.getDimensionPixelSize(resId);
    }
}
