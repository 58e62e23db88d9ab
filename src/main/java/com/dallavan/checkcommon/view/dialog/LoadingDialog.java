/*
 * Shows a Dialog over a layout given by the caller, set up through the nested Builder. setLayout
 * creates the dialog, setText and setOnClickListener change its views, and show applies the
 * cancelable flag and the window animations before showing it. dismiss closes the dialog the
 * builder created.
 */
package com.dallavan.checkcommon.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

/**
 * A dialog over a layout of the caller's.
 */
public class LoadingDialog extends Dialog {

    public LoadingDialog(Context context) {
        super(context);
    }

    /**
     * Builds the dialog on first use; setLayout comes before setText and setOnClickListener.
     */
    public static class Builder {

        private final Context context;
        /**
         * Dialogs can be canceled unless setCancelable(false) is called.
         */
        private boolean cancelable = true;
        /**
         * Zero means no window animation is applied.
         */
        private int style;
        private LoadingDialog dialog;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        /**
         * Window animations, a style of android:windowEnterAnimation/windowExitAnimation.
         */
        public Builder setStyle(int style) {
            this.style = style;
            return this;
        }

        public Builder setLayout(int layoutId) {
            // Each call creates a new dialog, and the builder then holds only the newest one.
            dialog = new LoadingDialog(context);
            dialog.setContentView(layoutId);
            return this;
        }

        /**
         * Needs setLayout first: before it, dialog is null and this throws a NullPointerException.
         */
        public Builder setText(int viewId, String text) {
            ((TextView) dialog.findViewById(viewId)).setText(text);
            return this;
        }

        public Builder setOnClickListener(int viewId, View.OnClickListener listener) {
            dialog.findViewById(viewId).setOnClickListener(listener);
            return this;
        }

        public LoadingDialog show() {
            // The flag and the style are applied here, so they may be set in any order before
            // show.
            dialog.setCancelable(cancelable);
            if (style != 0) {
                dialog.getWindow().setWindowAnimations(style);
            }
            dialog.show();
            return dialog;
        }

        public void dismiss() {
            // Safe to call before setLayout or after dismissing, since a dismissed dialog can be
            // dismissed again.
            if (dialog != null) {
                dialog.dismiss();
            }
        }
    }
}
