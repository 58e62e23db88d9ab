/*
 * Sets a resource drawable beside a text view's text, above it or at its left, through one loader
 * that gives it its intrinsic size, and reads the screen's pixel size from the context's display
 * metrics.
 */
package com.dramevan.hlmodel.jsbridge;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

/**
 * Icons on text views (above the text in the empty view, left of it in the title bar) and the
 * screen size in pixels.
 */
public class DrawableHelper {

    public static void setDrawable(Context context, int drawableRes, TextView textView) {
        textView.setCompoundDrawables(null, load(context, drawableRes), null, null);
    }

    public static void applyIcon(Context context, int iconRes, TextView textView) {
        textView.setCompoundDrawables(load(context, iconRes), null, null, null);
    }

    private static Drawable load(Context context, int drawableRes) {
        Drawable drawable = ContextCompat.getDrawable(context, drawableRes);
        // setCompoundDrawables uses the drawable's own bounds, so without them the icon would have
        // zero size and not show.
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        return drawable;
    }

    public static int getScreenWidth(Context context) {
        // Pixel width of the current display metrics, which follows the orientation the resources
        // report.
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
