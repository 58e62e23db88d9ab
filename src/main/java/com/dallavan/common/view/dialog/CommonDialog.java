/*
 * Dialog built from a layout resource through CommonDialogBuilder, whose settings the private
 * constructor applies in one pass: content, cancelability, click listeners by view id, window
 * width and animation. build() both creates the dialog and shows it. Afterwards getView, getText
 * and setText reach views of the inflated layout by their id.
 */
package com.dallavan.common.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.dallavan.common.R;

/**
 * Dialog made from a layout. CommonDialogBuilder sets the layout, click listeners by view id,
 * width, window animation and cancelability; build() creates the dialog and shows it.
 */
public class CommonDialog extends Dialog {
    private final View contentView;

    private CommonDialog(CommonDialogBuilder builder) {
        super(builder.context, R.style.CustomDialog);
        // The layout is inflated without a parent, so the layout parameters of its root are
        // dropped.
        contentView = LayoutInflater.from(getContext()).inflate(builder.layoutId, null);
        setContentView(contentView);
        setCancelable(builder.cancelable);
        for (int i = 0; i < builder.clickListeners.size(); i++) {
            // Every registered id must name a view in this layout.
            contentView.findViewById(builder.clickListeners.keyAt(i)).setOnClickListener(builder.clickListeners.valueAt(i));
        }
        Window window = getWindow();
        // Only a positive width is applied, so 0 (unset) and negative values such as MATCH_PARENT
        // (-1) leave the window at the size its style gives it.
        if (builder.width > 0) {
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = builder.width;
            window.setAttributes(params);
        }
        // 0 means no animation was set, and the window keeps its default.
        if (builder.animationStyle != 0) {
            window.setWindowAnimations(builder.animationStyle);
        }
    }

    public View getView(int viewId) {
        return contentView.findViewById(viewId);
    }

    public String getText(int viewId) {
        // The view must be a TextView or a subclass such as EditText, as the cast requires.
        return ((TextView) getView(viewId)).getText().toString();
    }

    public void setText(int viewId, CharSequence text) {
        ((TextView) getView(viewId)).setText(text);
    }

    public static class CommonDialogBuilder {
        private final Context context;
        private int layoutId;
        private boolean cancelable = true;
        private int width;
        private int animationStyle;
        private final SparseArray<View.OnClickListener> clickListeners = new SparseArray<>();

        public CommonDialogBuilder(Context context) {
            this.context = context;
        }

        public CommonDialogBuilder setLayout(int layoutId) {
            this.layoutId = layoutId;
            return this;
        }

        public CommonDialogBuilder setOnClickListener(int viewId, View.OnClickListener listener) {
            // Listeners are keyed by view id, so a second listener for the same id replaces the
            // first.
            clickListeners.put(viewId, listener);
            return this;
        }

        public CommonDialogBuilder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        /**
         * Width of the dialog window in pixels; unset, the layout decides.
         */
        public CommonDialogBuilder setWidth(int width) {
            this.width = width;
            return this;
        }

        public CommonDialogBuilder setAnimationStyle(int animationStyle) {
            this.animationStyle = animationStyle;
            return this;
        }

        public CommonDialog build() {
            CommonDialog dialog = new CommonDialog(this);
            dialog.show();
            return dialog;
        }
    }
}
