/*
 * Edit text that suppresses the text selection and insertion menus, set up the same way from every
 * constructor.
 */
package com.dallavan.common.view;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * Input field (for passwords) that offers no copy, cut or paste menu.
 */
public class MenuHidingEditText extends AppCompatEditText {

    public MenuHidingEditText(Context context) {
        super(context);
        hideMenus();
    }

    public MenuHidingEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        hideMenus();
    }

    public MenuHidingEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        hideMenus();
    }

    private void hideMenus() {
        // Turning off long press means no selection can start from one.
        setLongClickable(false);
        ActionMode.Callback noMenu = new ActionMode.Callback() {
            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                // Returning false from onCreateActionMode cancels the action mode, so the copy,
                // cut and paste menu is not shown.
                return false;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                return false;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                return false;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
            }
        };
        setCustomSelectionActionModeCallback(noMenu);
        // The insertion callback, which covers the paste bubble at the cursor, exists from Android
        // 6; earlier versions get only the selection callback.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            setCustomInsertionActionModeCallback(noMenu);
        }
    }
}
