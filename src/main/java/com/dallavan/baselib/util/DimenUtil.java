/*
 * Looks up dimension and string resources by id through AppContext.getContext(), so callers need
 * no Context of their own.
 */
package com.dallavan.baselib.util;

/**
 * Reads dimension and string resources through the application context.
 */
public class DimenUtil {

    public static int getDimen(int resId) {
        // getDimensionPixelSize converts the dimension to whole pixels for the current display
        // density.
        return AppContext.getContext().getResources().getDimensionPixelSize(resId);
    }

    public static String getString(int resId) {
        return AppContext.getContext().getString(resId);
    }
}
