/*
 * Single-wheel option picker. setPicker turns the options into the wheel's labels with
 * String.valueOf, and the confirm button reports the wheel's index. The dialog is built once in
 * the constructor, so setTitle and setCancelable change it directly, while colour and wrap mode
 * are stored and applied when it shows.
 */
package com.dallavan.baselib.view.picker;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.NumberPicker;

import java.util.List;

/**
 * Dialog with one wheel of options. On confirm the listener gets the chosen index as options1
 * (options2 and options3 are always 0: there is a single wheel).
 */
public class OptionsPicker<T> {

    private final NumberPicker wheel;
    private final AlertDialog dialog;
    private int themeColor;
    private boolean cyclic;
    private OnOptionsSelectListener listener;

    public OptionsPicker(Context context) {
        wheel = new NumberPicker(context);
        // Keeps the wheel's text field from taking focus, so no keyboard opens and the value can
        // only be scrolled.
        wheel.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        dialog = new AlertDialog.Builder(context)
                .setView(wheel)
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", (d, which) -> listener.onOptionsSelect(wheel.getValue(), 0, 0))
                .create();
        dialog.setOnShowListener(d -> {
            // The buttons are reached only once the dialog shows; 0 keeps the theme colours.
            if (themeColor != 0) {
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(themeColor);
                dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(themeColor);
            }
        });
    }

    public void setPicker(List<T> options) {
        String[] names = new String[options.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = String.valueOf(options.get(i));
        }
        // The old labels are cleared before the range changes, so a larger new range never indexes
        // a shorter old array.
        wheel.setDisplayedValues(null);
        wheel.setMinValue(0);
        // An empty list still gets the range 0..0 with one blank label, so the wheel has something
        // to show and confirm reports 0.
        wheel.setMaxValue(Math.max(names.length - 1, 0));
        wheel.setDisplayedValues(names.length > 0 ? names : new String[]{""});
    }

    public void setSelectOptions(int option1) {
        wheel.setValue(option1);
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
    }

    public void setTitle(String title) {
        dialog.setTitle(title);
    }

    public void setThemeColor(int color) {
        this.themeColor = color;
    }

    public void setCancelable(boolean cancelable) {
        dialog.setCancelable(cancelable);
    }

    public void setOnOptionsSelectListener(OnOptionsSelectListener listener) {
        this.listener = listener;
    }

    public void show() {
        // Applied at show time, after setPicker has set the range that the wrap mode depends on.
        wheel.setWrapSelectorWheel(cyclic);
        dialog.show();
    }

    public interface OnOptionsSelectListener {
        void onOptionsSelect(int options1, int options2, int options3);
    }
}
