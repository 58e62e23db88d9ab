/*
 * Converts between pixels and density units using the display metrics of AppContext.getContext().
 */
package com.dallavan.baselib.util;

import android.util.DisplayMetrics;

/**
 * Conversions between px, sp and dp.
 */
public class SpUtils {

    public static int px2sp(int px) {
        DisplayMetrics metrics = AppContext.getContext().getResources().getDisplayMetrics();
        // Adding 0.5 before truncating rounds to the nearest pixel for positive values. 30 px at
        // scaledDensity 2.75 gives 10.9 + 0.5, which is 11.
        return (int) (px / metrics.scaledDensity + 0.5f);
    }

    public static int dpToPx(float dp) {
        DisplayMetrics metrics = AppContext.getContext().getResources().getDisplayMetrics();
        // 10 dp at density 2.75 is 27.5, plus 0.5 truncates to 28.
        return (int) (dp * metrics.density + 0.5f);
    }
}
