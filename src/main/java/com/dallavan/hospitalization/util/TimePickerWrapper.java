/*
 * Holds a picker view and its date-plus-time flag, both fixed at construction, and a public
 * screenHeight that stays 0 until assigned.
 */
package com.dallavan.hospitalization.util;

import android.view.View;

/**
 * Holds the picker view (layout timepicker) and whether it shows the time as well as the date.
 */
public class TimePickerWrapper {
    public int screenHeight;
    private final View view;
    private final boolean hasTime;

    public TimePickerWrapper(View view, boolean hasTime) {
        this.view = view;
        this.hasTime = hasTime;
    }
}
