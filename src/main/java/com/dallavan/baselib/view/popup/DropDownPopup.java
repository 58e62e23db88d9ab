/*
 * Builds a vertical list of centred TextViews inside a PopupWindow and shows it below an anchor.
 * The setters only store values. build() turns them into views and the window, and must run before
 * show(), because popupWindow is created there. show() recolours the items from selectedPosition
 * and adds the dim overlay, and the window's dismiss callback removes that overlay again. A tap
 * records the position, dismisses the window and then notifies the listener, so the next show()
 * highlights the last choice.
 */
package com.dallavan.baselib.view.popup;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Drop-down list shown under an anchor view. The selected item is drawn in the selected text
 * colour; tapping an item selects it, closes the popup and tells the listener. While it shows,
 * the container view is dimmed. Configure it, call {@link #build()} once, then {@link #show()}.
 */
public class DropDownPopup {

    private static final int DIVIDER_COLOR = 0xFFEEEEEE;
    private static final int DIM_COLOR = 0x66000000;

    private final Context context;
    private List<String> items;
    private int width = ViewGroup.LayoutParams.WRAP_CONTENT;
    private int itemHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
    private int itemPadding;
    private int dividerHeight;
    private int textColor = Color.BLACK;
    private int selectedTextColor = Color.BLACK;
    /**
     * Compared with each item's index in show(); a value outside 0..size-1 highlights nothing.
     * Each tap overwrites it.
     */
    private int selectedPosition;
    private boolean focusable;
    private boolean outsideTouchable;
    private ViewGroup container;
    private View anchorView;
    private int offsetX;
    private int offsetY;
    private OnPopupItemClickListener itemClickListener;
    private OnPopupDismissListener dismissListener;
    private PopupWindow popupWindow;
    /**
     * Filled by build() in item order, so index i matches items.get(i); show() reads it to
     * recolour.
     */
    private final List<TextView> itemViews = new ArrayList<>();
    /**
     * One shared instance: show() adds it to the container overlay and onDismiss() removes the
     * same object.
     */
    private final ColorDrawable dimDrawable = new ColorDrawable(DIM_COLOR);

    public DropDownPopup(Context context) {
        this.context = context;
    }

    public DropDownPopup setItems(List<String> items) {
        this.items = items;
        return this;
    }

    public DropDownPopup setWidth(int width) {
        this.width = width;
        return this;
    }

    public DropDownPopup setItemHeight(int itemHeight) {
        this.itemHeight = itemHeight;
        return this;
    }

    public DropDownPopup setItemPadding(int itemPadding) {
        this.itemPadding = itemPadding;
        return this;
    }

    public DropDownPopup setDividerHeight(int dividerHeight) {
        this.dividerHeight = dividerHeight;
        return this;
    }

    public DropDownPopup setTextColor(int textColor) {
        this.textColor = textColor;
        return this;
    }

    public DropDownPopup setSelectedTextColor(int selectedTextColor) {
        this.selectedTextColor = selectedTextColor;
        return this;
    }

    public DropDownPopup setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        return this;
    }

    public DropDownPopup setFocusable(boolean focusable) {
        this.focusable = focusable;
        return this;
    }

    public DropDownPopup setOutsideTouchable(boolean outsideTouchable) {
        this.outsideTouchable = outsideTouchable;
        return this;
    }

    public DropDownPopup setContainer(ViewGroup container) {
        this.container = container;
        return this;
    }

    public DropDownPopup setAnchorView(View anchorView) {
        this.anchorView = anchorView;
        return this;
    }

    public DropDownPopup setOffsetX(int offsetX) {
        this.offsetX = offsetX;
        return this;
    }

    public DropDownPopup setOffsetY(int offsetY) {
        this.offsetY = offsetY;
        return this;
    }

    public DropDownPopup setOnItemClickListener(OnPopupItemClickListener listener) {
        this.itemClickListener = listener;
        return this;
    }

    public DropDownPopup setOnDismissListener(OnPopupDismissListener listener) {
        this.dismissListener = listener;
        return this;
    }

    public DropDownPopup build() {
        LinearLayout list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        list.setBackgroundColor(Color.WHITE);
        // items must be set before build(); an empty list yields an empty white window.
        for (int i = 0; i < items.size(); i++) {
            // Dividers go only between items: 3 items with dividerHeight 1 give item, divider,
            // item, divider, item; a height of 0 adds none.
            if (i > 0 && dividerHeight > 0) {
                View divider = new View(context);
                divider.setBackgroundColor(DIVIDER_COLOR);
                list.addView(divider, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dividerHeight));
            }
            // Copied into a final local so each click lambda keeps its own index rather than the
            // loop variable.
            final int position = i;
            TextView itemView = new TextView(context);
            itemView.setText(items.get(i));
            itemView.setGravity(Gravity.CENTER);
            itemView.setPadding(itemPadding, itemPadding, itemPadding, itemPadding);
            itemView.setOnClickListener(v -> onItemClick(position));
            itemViews.add(itemView);
            list.addView(itemView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemHeight));
        }
        popupWindow = new PopupWindow(list, width, ViewGroup.LayoutParams.WRAP_CONTENT, focusable);
        popupWindow.setOutsideTouchable(outsideTouchable);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        // Runs however the window is dismissed, so removing the dim does not depend on an item
        // being tapped.
        popupWindow.setOnDismissListener(this::onDismiss);
        return this;
    }

    public void show() {
        // Colours are reapplied on every show, so a position set after build() or by the last tap
        // takes effect here.
        for (int i = 0; i < itemViews.size(); i++) {
            itemViews.get(i).setTextColor(i == selectedPosition ? selectedTextColor : textColor);
        }
        if (container != null) {
            // Bounds use the container's current size; before layout that is 0×0 and nothing is
            // dimmed.
            dimDrawable.setBounds(0, 0, container.getWidth(), container.getHeight());
            container.getOverlay().add(dimDrawable);
        }
        // Places the window below the anchor, shifted by offsetX and offsetY pixels.
        popupWindow.showAsDropDown(anchorView, offsetX, offsetY);
    }

    private void onItemClick(int position) {
        // Stored before dismissing so a later show() highlights this item.
        selectedPosition = position;
        // PopupWindow.dismiss() runs onDismiss() at once, so the dim is gone and the dismiss
        // listener has fired before the item listener below.
        popupWindow.dismiss();
        itemClickListener.onItemClick(position);
    }

    private void onDismiss() {
        // container may be null, in which case show() added no dim either.
        if (container != null) {
            container.getOverlay().remove(dimDrawable);
        }
        if (dismissListener != null) {
            dismissListener.onDismiss();
        }
    }
}
