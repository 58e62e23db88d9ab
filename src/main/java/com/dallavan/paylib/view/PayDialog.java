/*
 * Thin wrapper over one Dialog inflated from paylib_dialog_pay. attach() must run first, because
 * every other method uses the dialog it creates. Touching outside never closes the dialog. A
 * cancel, such as a back press when the dialog is cancelable, goes to whatever listener is set at
 * that moment, so setOnDialogCancelListener may be called before or after attach.
 */
package com.dallavan.paylib.view;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.dallavan.paylib.R;

/**
 * 支付过程中的提示框：加载中或结果确认中的文字，可设置取消监听
 */
public class PayDialog {

    private Dialog dialog;
    private TextView messageView;
    private OnDialogCancelListener cancelListener;

    public PayDialog attach(Activity activity) {
        dialog = new Dialog(activity);
        dialog.setContentView(R.layout.paylib_dialog_pay);
        messageView = dialog.findViewById(R.id.paylib_message_tv);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnCancelListener(d -> {
            if (cancelListener != null) {
                cancelListener.onCancel();
            }
        });
        return this;
    }

    public void setCancelable(boolean cancelable) {
        dialog.setCancelable(cancelable);
    }

    public void setOnDialogCancelListener(OnDialogCancelListener listener) {
        cancelListener = listener;
    }

    public void showLoading(String message) {
        // The progress view is made visible here on every loading call.
        dialog.findViewById(R.id.paylib_progress).setVisibility(View.VISIBLE);
        messageView.setText(message);
        dialog.show();
    }

    /**
     * Sets only the text; the progress view keeps whatever visibility it had before.
     */
    public void showMessage(String message) {
        messageView.setText(message);
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    public interface OnDialogCancelListener {
        void onCancel();
    }
}
