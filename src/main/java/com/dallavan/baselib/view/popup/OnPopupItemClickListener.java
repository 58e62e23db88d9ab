/*
 * Receives the tapped index; the popup is already dismissed when this runs.
 */
package com.dallavan.baselib.view.popup;

/**
 * Called with the position of the item tapped in a {@link DropDownPopup}.
 */
public interface OnPopupItemClickListener {
    void onItemClick(int position);
}
