/*
 * Reads the pixel width and height from the display metrics of AppContext.getContext()'s
 * resources.
 */
package com.dallavan.baselib.util;

/**
 * Screen size in pixels.
 */
public class ScreenUtils {

    public static int getScreenWidth() {
        return AppContext.getContext().getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return AppContext.getContext().getResources().getDisplayMetrics().heightPixels;
    }
}
