/*
 * Invoked after the popup has removed its dim overlay, whatever closed it.
 */
package com.dallavan.baselib.view.popup;

/**
 * Called when a {@link DropDownPopup} has closed.
 */
public interface OnPopupDismissListener {
    void onDismiss();
}
