/*
 * Builds and shows a theme-styled dialog. The nested Builder collects settings into a
 * DialogParams, and create() makes a CustomDialog whose DialogHelper is handed to
 * DialogParams.apply, which installs the content view and window attributes. create() then copies
 * the cancel and listener settings onto the dialog. The Builder keeps the last shown dialog so its
 * dismiss() can close it.
 */
package com.dallavan.opcommon.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.StyleRes;

import com.dallavan.opcommon.view.dialog.DialogHelper.DialogParams;
import com.dallavan.operationsearch.R;

public class CustomDialog extends Dialog implements DialogInterface {

    private DialogHelper helper;

    public CustomDialog(@NonNull Context context, @StyleRes int themeId) {
        super(context, themeId);
        // Created after super() so getWindow() returns this dialog's window, which apply later
        // resizes.
        helper = DialogHelper.create(this, getWindow());
    }

    public static class Builder {

        private DialogParams params;
        private CustomDialog  dialog;

        /**
         * @param context Context
         */
        public Builder(Context context) {
            this(context, R.style.DialogTheme);
        }

        /**
         * @param context Context
         * @param style int
         */
        public Builder(Context context, int style) {
            params = new DialogParams(context, style);
        }


        /**
         * Clearing layoutId keeps apply from also inflating a layout that the custom view would
         * replace.
         */
        public Builder setCustomView(View view){
            params.customView = view;
            params.layoutId = 0;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            params.cancelable = cancelable;
            return this;
        }

        public Builder setSize(int width, int height){
            params.width = width;
            params.height = height;
            return this;
        }

        /**
         * build：CustomDialog
         *
         * @return CustomDialog实例对象
         */
        private CustomDialog create() {
            CustomDialog dialog = new CustomDialog(params.context, params.theme);
            params.apply(dialog.helper);
            dialog.setCancelable(params.cancelable);
            // A cancelable dialog also closes on a touch outside it; with false, the outside-touch
            // setting is left unchanged here.
            if (params.cancelable) {
                dialog.setCanceledOnTouchOutside(true);
            }
            dialog.setOnCancelListener(params.cancelListener);
            dialog.setOnDismissListener(params.dismissListener);
            if (params.keyListener != null) {
                dialog.setOnKeyListener(params.keyListener);
            }
            return dialog;
        }


        /**
         * 创建并展示Dialog
         *
         * @return CustomDialog实例对象
         */
        public CustomDialog show() {
            // Each call builds a new dialog and overwrites the stored one, so dismiss() reaches
            // only the most recent.
            dialog = this.create();
            dialog.show();
            return dialog;
        }

        public void dismiss(){
            // No-op if show() was never called or the dialog is already closed.
            if (dialog != null && dialog.isShowing()){
                dialog.dismiss();
            }
        }
    }
}
