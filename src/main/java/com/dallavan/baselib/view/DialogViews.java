/*
 * Builds and shows a standard AlertDialog whose two action buttons can share one text colour.
 * AlertDialogBuilder collects settings in its own fields and copies them onto a fresh DialogViews
 * in create(). The colour is kept on the dialog and applied only in onStart, because the buttons
 * are set up when the dialog starts showing.
 */
package com.dallavan.baselib.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Alert dialog with an optional title, a message and up to two buttons, made by
 * {@link AlertDialogBuilder}. The button colour tints both buttons.
 */
public class DialogViews extends AlertDialog {

    private int buttonColor;

    protected DialogViews(Context context) {
        super(context);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Zero means no colour was set, so the theme's button colours stay; as a result, a fully
        // transparent colour cannot be chosen.
        if (buttonColor != 0) {
            getButton(BUTTON_POSITIVE).setTextColor(buttonColor);
            getButton(BUTTON_NEGATIVE).setTextColor(buttonColor);
        }
    }

    /**
     * Every setter returns the builder for chaining, and nothing is created until create() or
     * show() is called.
     */
    public static class AlertDialogBuilder {

        private final Context context;
        private CharSequence title;
        private CharSequence message;
        private boolean cancelable = true;
        private int buttonColor;
        private CharSequence positiveText;
        private DialogInterface.OnClickListener positiveListener;
        private CharSequence negativeText;
        private DialogInterface.OnClickListener negativeListener;

        public AlertDialogBuilder(Context context) {
            this.context = context;
        }

        public AlertDialogBuilder setTitle(CharSequence title) {
            this.title = title;
            return this;
        }

        public AlertDialogBuilder setMessage(CharSequence message) {
            this.message = message;
            return this;
        }

        public AlertDialogBuilder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public AlertDialogBuilder setButtonColor(int color) {
            this.buttonColor = color;
            return this;
        }

        public AlertDialogBuilder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
            this.positiveText = text;
            this.positiveListener = listener;
            return this;
        }

        public AlertDialogBuilder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
            this.negativeText = text;
            this.negativeListener = listener;
            return this;
        }

        public DialogViews create() {
            DialogViews dialog = new DialogViews(context);
            dialog.setTitle(title);
            dialog.setMessage(message);
            dialog.setCancelable(cancelable);
            dialog.buttonColor = buttonColor;
            // A button is added only when its text is non-null, so a listener given without text
            // is dropped. A null listener gives a button that just dismisses the dialog.
            if (positiveText != null) {
                dialog.setButton(BUTTON_POSITIVE, positiveText, positiveListener);
            }
            if (negativeText != null) {
                dialog.setButton(BUTTON_NEGATIVE, negativeText, negativeListener);
            }
            return dialog;
        }

        /**
         * Each call builds a new dialog from the current settings, so calling it twice shows two
         * separate dialogs.
         */
        public DialogViews show() {
            DialogViews dialog = create();
            dialog.show();
            return dialog;
        }
    }
}
