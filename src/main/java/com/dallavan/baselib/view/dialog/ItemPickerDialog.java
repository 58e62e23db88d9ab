/*
 * Wraps an AlertDialog list: the setters only store options, build() turns them into a dialog, and
 * show() displays that dialog. The item list and the listener are read in build(), so they must be
 * set before it, and show() relies on build() having run. Later setter calls change nothing until
 * build() is called again. A tap reports the item's index in the list given to setItems.
 */
package com.dallavan.baselib.view.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.List;

/**
 * List dialog: tapping an item closes it and passes the item's position to the listener.
 * Configure it, call {@link #build()} once, then {@link #show()} as often as needed.
 */
public class ItemPickerDialog {

    private final Context context;
    private List<String> items;
    private String title;
    private boolean showTitle = true;
    private float titleSize;
    private int titleColorRes;
    private boolean cancelable = true;
    private OnItemClickListener listener;
    private AlertDialog dialog;

    public ItemPickerDialog(Context context) {
        this.context = context;
    }

    public ItemPickerDialog setItems(List<String> items) {
        this.items = items;
        return this;
    }

    public ItemPickerDialog setTitle(String title) {
        this.title = title;
        return this;
    }

    public ItemPickerDialog setShowTitle(boolean showTitle) {
        this.showTitle = showTitle;
        return this;
    }

    /**
     * @param titleSize text size in sp
     */
    public ItemPickerDialog setTitleSize(float titleSize) {
        this.titleSize = titleSize;
        return this;
    }

    /**
     * @param titleColorRes colour resource id
     */
    public ItemPickerDialog setTitleColor(int titleColorRes) {
        this.titleColorRes = titleColorRes;
        return this;
    }

    public ItemPickerDialog setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    public ItemPickerDialog setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
        return this;
    }

    public ItemPickerDialog build() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setItems(items.toArray(new String[0]), (d, which) -> listener.onItemClick(which))
                .setCancelable(cancelable);
        // A custom TextView replaces the standard title so it can be centred and restyled. With no
        // title, or with showTitle false, the dialog has no title at all.
        if (showTitle && title != null) {
            TextView titleView = new TextView(context);
            // 16 dp is converted to pixels for this screen's density, for example 32 px at density
            // 2.
            int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, context.getResources().getDisplayMetrics());
            titleView.setPadding(padding, padding, padding, padding);
            titleView.setGravity(Gravity.CENTER);
            titleView.setText(title);
            // 0, the default, keeps the TextView's own size; setTextSize(float) takes sp.
            if (titleSize > 0) {
                titleView.setTextSize(titleSize);
            }
            // 0 means no colour was set; otherwise the value is a resource id, resolved here to a
            // colour.
            if (titleColorRes != 0) {
                titleView.setTextColor(ContextCompat.getColor(context, titleColorRes));
            }
            builder.setCustomTitle(titleView);
        }
        dialog = builder.create();
        return this;
    }

    public void show() {
        dialog.show();
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }
}
