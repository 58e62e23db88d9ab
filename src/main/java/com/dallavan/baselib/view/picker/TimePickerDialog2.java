/*
 * Year/month/day date picker built from three NumberPickers in a row inside an AlertDialog.
 * Changing the year or month recomputes how many days the day wheel offers. setTime moves all
 * three wheels, and confirm turns the wheels back into a Date through Calendar. The dialog starts
 * on today's date, and the listener is read only when confirm is tapped.
 */
package com.dallavan.baselib.view.picker;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.Calendar;
import java.util.Date;

/**
 * Date dialog with year, month and day wheels. On confirm the listener gets the chosen day
 * (at 00:00 local time).
 */
public class TimePickerDialog2 {

    private static final int MIN_YEAR = 1900;
    private static final int MAX_YEAR = 2100;

    private final NumberPicker yearWheel;
    private final NumberPicker monthWheel;
    private final NumberPicker dayWheel;
    private final AlertDialog dialog;
    private int themeColor;
    private boolean cyclic = true;
    private OnTimeSelectListener listener;

    public TimePickerDialog2(Context context, TimePickerType type) {
        yearWheel = createWheel(context, MIN_YEAR, MAX_YEAR);
        monthWheel = createWheel(context, 1, 12);
        dayWheel = createWheel(context, 1, 31);
        // Only the user's scrolling fires this listener. setValue from code does not, so setTime
        // calls updateDayRange itself.
        NumberPicker.OnValueChangeListener updateDays = (picker, oldVal, newVal) -> updateDayRange();
        yearWheel.setOnValueChangedListener(updateDays);
        monthWheel.setOnValueChangedListener(updateDays);
        LinearLayout layout = new LinearLayout(context);
        layout.setGravity(Gravity.CENTER);
        layout.addView(yearWheel);
        layout.addView(monthWheel);
        layout.addView(dayWheel);
        dialog = new AlertDialog.Builder(context)
                .setView(layout)
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", (d, which) -> listener.onTimeSelect(getSelectedDate()))
                .create();
        dialog.setOnShowListener(d -> {
            if (themeColor != 0) {
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(themeColor);
                dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(themeColor);
            }
        });
        setTime(new Date());
    }

    private static NumberPicker createWheel(Context context, int min, int max) {
        NumberPicker wheel = new NumberPicker(context);
        wheel.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        wheel.setMinValue(min);
        wheel.setMaxValue(max);
        return wheel;
    }

    private void updateDayRange() {
        Calendar calendar = Calendar.getInstance();
        // clear() drops the current time and day, so only the fields set next take effect.
        calendar.clear();
        // The wheels show months 1..12, while Calendar counts months from 0.
        calendar.set(yearWheel.getValue(), monthWheel.getValue() - 1, 1);
        // Gives the last day of the month, for example 29 for February 2024. NumberPicker moves a
        // selected day above the new maximum down to that maximum.
        dayWheel.setMaxValue(calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
        // Changing the range can reset the wheel's wrap mode, so the chosen mode is applied again.
        dayWheel.setWrapSelectorWheel(cyclic);
    }

    private Date getSelectedDate() {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        // After clear(), hour, minute, second and millisecond stay at zero, so the Date is
        // midnight local time on the chosen day.
        calendar.set(yearWheel.getValue(), monthWheel.getValue() - 1, dayWheel.getValue());
        return calendar.getTime();
    }

    /**
     * Puts the wheels on the given day; null keeps the current selection.
     */
    public void setTime(Date date) {
        if (date == null) {
            return;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        yearWheel.setValue(calendar.get(Calendar.YEAR));
        monthWheel.setValue(calendar.get(Calendar.MONTH) + 1);
        // The day range is fixed before the day is set, so the 29th is accepted when moving to
        // February 2024.
        updateDayRange();
        dayWheel.setValue(calendar.get(Calendar.DAY_OF_MONTH));
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        // Applies the mode to all three wheels at once; updateDayRange later reapplies it to the
        // day wheel.
        yearWheel.setWrapSelectorWheel(cyclic);
        monthWheel.setWrapSelectorWheel(cyclic);
        dayWheel.setWrapSelectorWheel(cyclic);
    }

    public void setTitle(String title) {
        dialog.setTitle(title);
    }

    public void setCancelable(boolean cancelable) {
        dialog.setCancelable(cancelable);
    }

    public void setThemeColor(int color) {
        this.themeColor = color;
    }

    public void setOnTimeSelectListener(OnTimeSelectListener listener) {
        this.listener = listener;
    }

    public void show() {
        dialog.show();
    }

    public enum TimePickerType {
        YEAR_MONTH_DAY
    }

    public interface OnTimeSelectListener {
        void onTimeSelect(Date date);
    }
}
