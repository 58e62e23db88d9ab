/*
 * Shows a one-button message dialog built with setCancelable(false), whose button uses the app's
 * main colour. Pressing "确定" closes it through dismissDialog.
 */
package com.dallavan.common.util;

import android.content.Context;
import android.content.DialogInterface;

import androidx.core.content.ContextCompat;

import com.dallavan.baselib.view.DialogViews;
import com.dallavan.common.R;

public class DialogUtils {

    public static void showConfirmDialog(Context context, String message) {
        new DialogViews.AlertDialogBuilder(context)
                .setMessage(message)
                .setButtonColor(ContextCompat.getColor(context, R.color.main))
                .setPositiveButton("确定", (dialog, which) -> dismissDialog(dialog, which))
                .setCancelable(false)
                .create()
                .show();
    }

    /**
     * Matches the button listener's (dialog, which) signature; which is ignored.
     */
    private static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
