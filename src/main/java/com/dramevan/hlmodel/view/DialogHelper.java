/*
 * Builds and shows a non-cancelable confirmation dialog from the hl_dialog layout and reports
 * button taps through DialogListener. The public showDialog fills in empty button labels and mode
 * 2 before handing off to createDialog. createDialog sets the title and scrollable content and
 * picks which buttons are visible. It wires each button to dismiss the dialog and post the
 * matching listener call after a short delay. Last, it sizes the window to 80% of the screen's
 * short side and shows the dialog.
 */
package com.dramevan.hlmodel.view;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.dramevan.hlmodel.R;

public class DialogHelper {
    /**
     * Mode 2 equals BUTTON_LEFT, so the ok and divider visibility from the layout is left
     * unchanged, and the empty labels keep the layout's default button text.
     */
    public static Dialog showDialog(Context context, String title, String content, DialogListener listener){
        return showDialog(context, title, content, "", "", listener, 2);
    }

    private static Dialog showDialog(Context context, String title, String content, String cancelText, String confirmText,
                                    final DialogListener listener, int button){
        return createDialog(context, title, content, cancelText, confirmText, listener, button , true);
    }

    private static Dialog createDialog(Context context, String title, String content, String cancelText, String confirmText,
                                     final DialogListener listener, int button, boolean isCenter) {
        final Dialog dialog = new Dialog(context, R.style.hl_DialogStyle);
        // Back presses and outside taps do not close it; only the buttons dismiss the dialog.
        dialog.setCancelable(false);

        final View startView = LayoutInflater.from(context).inflate(R.layout.hl_dialog, null);
        dialog.setContentView(startView);
        TextView pointText = (TextView) startView.findViewById(R.id.point);

        // A missing title hides the title view entirely rather than leaving a blank line.
        if (!TextUtils.isEmpty(title)){
            pointText.setText(title);
            pointText.setVisibility(View.VISIBLE);
        }else {
            pointText.setVisibility(View.GONE);
        }

        TextView contentText = (TextView) startView.findViewById(R.id.toast);
        if (contentText != null) {
            if (isCenter) {
                contentText.setGravity(Gravity.CENTER);
            }
            contentText.setText(content);
            // Long content scrolls inside the TextView instead of growing the dialog.
            contentText.setMovementMethod(ScrollingMovementMethod.getInstance());
        }

        // Any mode other than the single-button one hides "ok" and shows the two-button row
        if (button != BUTTON_LEFT){
            startView.findViewById(R.id.ok).setVisibility(View.GONE);
            startView.findViewById(R.id.divider).setVisibility(View.VISIBLE);

        }

        TextView cancelTextView = startView.findViewById(R.id.cancel);
        // Null or empty labels keep whatever text the layout defines.
        if (cancelText != null && cancelText.length() > 0) {
            cancelTextView.setText(cancelText);
        }
        cancelTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener call is posted 300 ms later while the dialog is dismissed at once;
                // with a null listener the tap only closes the dialog.
                startView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null)
                            listener.onCancel();
                    }
                }, 300);
                dialog.dismiss();
            }
        });

        TextView confirmTextView = (TextView) startView.findViewById(R.id.confirm);
        if (confirmText != null && confirmText.length() > 0) {
            confirmTextView.setText(confirmText);
        }
        confirmTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null)
                            listener.onConfirm();
                    }
                }, 200);
                dialog.dismiss();
            }
        });

        // ok uses the same label and the same onConfirm as confirm; the mode check above decides
        // which of them is visible.
        TextView okTextView = startView.findViewById(R.id.ok);
        if (confirmText != null && confirmText.length() > 0) {
             okTextView.setText(confirmText);
        }
        okTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null)
                            listener.onConfirm();
                    }
                }, 200);
                dialog.dismiss();
            }
        });

        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        int orientation = context.getResources().getConfiguration().orientation;
        // Width is 80% of the shorter side, since heightPixels is the short edge in landscape.
        // Example: a portrait width of 1080 gives 1080 / 10 * 8 = 864; dividing first drops
        // remainders, so 1085 also gives 864.
        if(orientation == Configuration.ORIENTATION_LANDSCAPE){
            lp.width = getScreenHeight(context) / 10 * 8;
        }else {
            lp.width = getScreenWidth(context) / 10 * 8;
        }
        dialogWindow.setAttributes(lp);

        dialog.show();

        return dialog;
    }

    private static int getScreenWidth(Context context) {
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels;
    }

    private static int getScreenHeight(Context context) {
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(dm);
        return dm.heightPixels;
    }
    /**
     * Mode value under which the layout's single ok button arrangement is kept.
     */
    private static final int BUTTON_LEFT = 2;

    /**
     * Callbacks for the two outcomes; the ok and confirm buttons both report onConfirm.
     */
    public interface DialogListener{
        void onCancel();
        void onConfirm();
    }
}
