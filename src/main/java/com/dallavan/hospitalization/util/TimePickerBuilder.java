/*
 * Reads the display size of the activity it was built with, for sizing the picker.
 */
package com.dallavan.hospitalization.util;

import android.app.Activity;
import android.util.DisplayMetrics;

/**
 * Builds the date picker of the submit screen for its activity.
 */
public class TimePickerBuilder {
    private final Activity activity;

    public TimePickerBuilder(Activity activity) {
        this.activity = activity;
    }

    /**
     * Height in pixels of the default display, as its metrics report it.
     */
    public int getScreenHeight() {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics.heightPixels;
    }
}
